package com.example.josh.chuangxing.Personal.Fillin.Bean;

import java.util.List;

/**
 * 省份: one element of assets/province.json, read with Gson. The field names are the JSON keys.
 */
public class JsonBean {

    private String name;
    private List<CityBean> city;

    public String getName() {
        return name;
    }

    /**
     * Null when the province has no "city" key, since Gson leaves absent fields unset.
     */
    public List<CityBean> getCityList() {
        return city;
    }

    /**
     * The text the city picker shows for this province.
     */
    public String getPickerViewText() {
        return name;
    }

    /**
     * 城市: one element of a province's "city" array.
     */
    public static class CityBean {

        private String name;

        public String getName() {
            return name;
        }
    }
}
