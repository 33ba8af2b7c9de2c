// Stand-in for the CityPicker library (com.zaaach:citypicker), written for this app: a city that
// the picker lists.
package com.zaaach.citypicker.model;

public class City {

    private String name;
    private String province;
    private String code;

    public City(String name, String province, String code) {
        this.name = name;
        this.province = province;
        this.code = code;
    }

    public String getName() {
        return name;
    }
}
