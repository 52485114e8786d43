// Stand-in for the Baidu map SDK's MapCustomStyleOptions: keeps the id of the custom map style to apply.
package com.baidu.mapapi.map;

public class MapCustomStyleOptions {

    private String customStyleId;

    public MapCustomStyleOptions customStyleId(String customStyleId) {
        this.customStyleId = customStyleId;
        return this;
    }

    public String getCustomMapStyleId() {
        return customStyleId;
    }
}
