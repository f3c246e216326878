/*
 * Holds one geolocation lookup result as plain strings: IP, country, region, city, county and ISP,
 * each with its id. Values are filled in through setters after construction, only the city and
 * city id can be read back, and toString prints every field for logging.
 */
package com.yunos.tv.launchercust.download;

public final class LocalAddress {
    private String ip;
    private String country;
    private String countryId;
    private String region;
    private String regionId;
    private String city;
    private String cityId;
    private String county;
    private String countyId;
    private String isp;
    private String ispId;
    
    public final String getCity() {
        return city;
    }

    public final void setIp(String value) {
        ip = value;
    }
    
    public final String getCityId() {
        return cityId;
    }

    public final void setCountry(String value) {
        country = value;
    }

    public final void setCountryId(String value) {
        countryId = value;
    }

    public final void setRegion(String value) {
        region = value;
    }

    public final void setRegionId(String value) {
        regionId = value;
    }

    public final void setCity(String value) {
        city = value;
    }

    public final void setCityId(String value) {
        cityId = value;
    }

    public final void setCounty(String value) {
        county = value;
    }

    public final void setCountyId(String value) {
        countyId = value;
    }

    public final void setIsp(String value) {
        isp = value;
    }

    public final void setIspId(String value) {
        ispId = value;
    }
    
    /**
     * The output is labelled LocalAddr, and fields that were never set print as null.
     */
    public final String toString() {
        return "LocalAddr [ip=" + ip + ", country=" + country + ", countryId=" + countryId
                + ", region=" + region + ", regionId=" + regionId + ", city=" + city + ", cityId="
                + cityId + ", county=" + county + ", countyId=" + countyId + ", isp=" + isp
                + ", ispId=" + ispId + "]";
    }
}
