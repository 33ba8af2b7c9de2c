// Stand-in for the lljjcoder city picker library (com.lljjcoder:citypickerview), written for this
// app: a province of the region list, with its cities. Filled by Gson from the region data.
package com.lljjcoder.bean;

import java.util.List;

public class ProvinceBean {

    private String name;
    private List<CityBean> cityList;

    public String getName() {
        return name;
    }

    public List<CityBean> getCityList() {
        return cityList;
    }

    @Override
    public String toString() {
        return name;
    }
}
