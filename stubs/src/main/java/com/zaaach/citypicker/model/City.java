// Stand-in for the CityPicker library's City entry: DataBean only lists them, no member is called.
package com.zaaach.citypicker.model;

public class City {
}
