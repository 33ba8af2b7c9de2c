// Stand-in for the lljjcoder city picker library (com.lljjcoder:citypickerview), written for this
// app: the picker's settings. The app builds it with no options set, so it carries none and the
// picker shows its one layout.
package com.lljjcoder.citywheel;

public class CityConfig {

    private CityConfig() {
    }

    public static class Builder {
        public CityConfig build() {
            return new CityConfig();
        }
    }
}
