/*
 * Holds the geographic and network details of an address as strings: IP, country, region, city,
 * county and ISP, each with a name and an id. Values are filled in one at a time through setters.
 * Only the city name and city id can be read back; the other fields appear only in toString.
 */
package com.yunos.tv.launchercust.net;

/**
 * 本地网络地址格式 
 *
 */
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
    
    public final void setIp(String ip) {
        this.ip = ip;
    }
    public final String getCityId() {
        return cityId;
    }
    public final void setCountry(String country) {
        this.country = country;
    }
    public final void setCountryId(String countryId) {
        this.countryId = countryId;
    }
    public final void setRegion(String region) {
        this.region = region;
    }
    public final void setRegionId(String regionId) {
        this.regionId = regionId;
    }
    public final void setCity(String city) {
        this.city = city;
    }
    public final void setCityId(String cityId) {
        this.cityId = cityId;
    }
    public final void setCounty(String county) {
        this.county = county;
    }
    public final void setCountyId(String countyId) {
        this.countyId = countyId;
    }
    public final void setIsp(String isp) {
        this.isp = isp;
    }
    public final void setIspId(String ispId) {
        this.ispId = ispId;
    }
    /**
     * Lists all eleven fields by name, and a field that was never set prints as null.
     */
    @Override
    public final String toString() {
        return "LocalAddr [ip=" + ip + ", country=" + country + ", countryId="
                + countryId + ", region=" + region + ", regionId=" + regionId
                + ", city=" + city + ", cityId=" + cityId + ", county="
                + county + ", countyId=" + countyId + ", isp=" + isp
                + ", ispId=" + ispId + "]";
    }
}
