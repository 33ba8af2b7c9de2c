// Stand-in for the CityPicker library (com.zaaach:citypicker), written for this app: the city the
// device located, shown in the picker's location row.
package com.zaaach.citypicker.model;

public class LocatedCity extends City {

    public LocatedCity(String name, String province, String code) {
        super(name, province, code);
    }
}
