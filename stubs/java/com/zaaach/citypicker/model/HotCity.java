// Stand-in for the CityPicker library (com.zaaach:citypicker), written for this app: a city shown
// in the picker's hot-city section.
package com.zaaach.citypicker.model;

public class HotCity extends City {

    public HotCity(String name, String province, String code) {
        super(name, province, code);
    }
}
