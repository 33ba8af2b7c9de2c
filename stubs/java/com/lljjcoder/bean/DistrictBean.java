// Stand-in for the lljjcoder city picker library (com.lljjcoder:citypickerview), written for this
// app: a district of the region list. Filled by Gson from the region data.
package com.lljjcoder.bean;

public class DistrictBean {

    private String name;

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
