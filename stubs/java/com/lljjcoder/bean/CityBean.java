// Stand-in for the lljjcoder city picker library (com.lljjcoder:citypickerview), written for this
// app: a city of the region list, with its districts. Filled by Gson from the region data.
package com.lljjcoder.bean;

import java.util.List;

public class CityBean {

    private String name;
    private List<DistrictBean> cityList;

    public String getName() {
        return name;
    }

    public List<DistrictBean> getCityList() {
        return cityList;
    }

    @Override
    public String toString() {
        return name;
    }
}
