/*
 * Holds a data version number plus lists of hot cities and all cities.
 */
package com.zaaach.citypicker.model;

import java.util.List;

public class DataBean {

    public int version;
    public List<City> hot;
    public List<City> city;
}
