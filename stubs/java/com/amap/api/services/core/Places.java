// Stand-in data for the AMap search services: a few cities, their districts and some named places,
// with the look-ups GeocodeSearch, Inputtips and their callers need. Coordinates are approximate.
package com.amap.api.services.core;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class Places {
    // province|city|district|adcode|name|address|latitude|longitude. A row with no district is the
    // city itself, a row with no name is the district itself, any other row is a named place.
    private static final String[] TABLE = {
            "北京市|北京市||110100|||39.904211|116.407394",
            "北京市|北京市|东城区|110101|||39.928353|116.416357",
            "北京市|北京市|西城区|110102|||39.912289|116.365868",
            "北京市|北京市|朝阳区|110105|||39.921506|116.443108",
            "北京市|北京市|海淀区|110108|||39.959893|116.298056",
            "北京市|北京市|东城区|110101|天安门|东长安街|39.908722|116.397499",
            "北京市|北京市|东城区|110101|北京站|毛家湾胡同甲13号|39.902780|116.427020",
            "北京市|北京市|东城区|110101|王府井|王府井大街|39.914000|116.410700",
            "北京市|北京市|西城区|110102|西单|西单北大街|39.910300|116.374000",
            "北京市|北京市|朝阳区|110105|国贸|建国门外大街1号|39.909300|116.460600",
            "北京市|北京市|朝阳区|110105|三里屯|三里屯路|39.933300|116.454000",
            "北京市|北京市|海淀区|110108|中关村|中关村大街|39.983300|116.316200",
            "北京市|北京市|海淀区|110108|北京大学|颐和园路5号|39.986900|116.305900",
            "上海市|上海市||310100|||31.230416|121.473701",
            "上海市|上海市|黄浦区|310101|||31.231763|121.484443",
            "上海市|上海市|徐汇区|310104|||31.188523|121.436525",
            "上海市|上海市|浦东新区|310115|||31.221517|121.544379",
            "上海市|上海市|黄浦区|310101|人民广场|人民大道|31.231700|121.475200",
            "上海市|上海市|黄浦区|310101|外滩|中山东一路|31.240000|121.490400",
            "上海市|上海市|黄浦区|310101|南京东路|南京东路|31.238700|121.484600",
            "上海市|上海市|浦东新区|310115|东方明珠|世纪大道1号|31.239700|121.499800",
            "上海市|上海市|浦东新区|310115|陆家嘴|陆家嘴环路|31.236300|121.503500",
            "上海市|上海市|徐汇区|310104|徐家汇|肇嘉浜路|31.195000|121.437500",
            "上海市|上海市|徐汇区|310104|上海南站|沪闵路9001号|31.154800|121.429700",
            "广东省|广州市||440100|||23.129110|113.264385",
            "广东省|广州市|越秀区|440104|||23.128900|113.266800",
            "广东省|广州市|海珠区|440105|||23.083800|113.317200",
            "广东省|广州市|天河区|440106|||23.124700|113.361200",
            "广东省|广州市|越秀区|440104|北京路|北京路|23.125100|113.269400",
            "广东省|广州市|越秀区|440104|广州火车站|环市西路159号|23.149000|113.257300",
            "广东省|广州市|海珠区|440105|广州塔|阅江西路222号|23.106600|113.324500",
            "广东省|广州市|天河区|440106|体育西路|体育西路|23.133600|113.321200",
            "广东省|广州市|天河区|440106|天河城|天河路208号|23.132500|113.322800",
            "广东省|广州市|天河区|440106|广州东站|林和西路1号|23.150500|113.324700",
            "广东省|深圳市||440300|||22.543099|114.057868",
            "广东省|深圳市|罗湖区|440303|||22.548400|114.131500",
            "广东省|深圳市|福田区|440304|||22.541000|114.055200",
            "广东省|深圳市|南山区|440305|||22.533300|113.930400",
            "广东省|深圳市|福田区|440304|市民中心|福中三路|22.543400|114.059500",
            "广东省|深圳市|福田区|440304|华强北|华强北路|22.543600|114.086000",
            "广东省|深圳市|南山区|440305|科技园|科苑路|22.540600|113.953000",
            "广东省|深圳市|南山区|440305|深圳湾公园|滨海大道|22.509000|113.948000",
            "广东省|深圳市|罗湖区|440303|罗湖口岸|人民南路|22.533000|114.116500",
            "广东省|深圳市|罗湖区|440303|东门|东门中路|22.547000|114.120000",
            "浙江省|杭州市||330100|||30.274084|120.155070",
            "浙江省|杭州市|上城区|330102|||30.242500|120.169200",
            "浙江省|杭州市|拱墅区|330105|||30.319600|120.141900",
            "浙江省|杭州市|西湖区|330106|||30.259500|120.130100",
            "浙江省|杭州市|西湖区|330106|西湖|龙井路1号|30.241800|120.150000",
            "浙江省|杭州市|西湖区|330106|浙江大学|浙大路38号|30.264000|120.122300",
            "浙江省|杭州市|上城区|330102|河坊街|河坊街|30.242400|120.169000",
            "浙江省|杭州市|上城区|330102|杭州东站|天城路1号|30.290900|120.212700",
            "浙江省|杭州市|拱墅区|330105|武林广场|体育场路|30.271300|120.164000",
    };

    public static final List<Place> ALL = new ArrayList<Place>();

    static {
        for (String row : TABLE) {
            String[] f = row.split("\\|", -1);
            ALL.add(new Place(f[0], f[1], f[2], f[3], f[4], f[5], Double.parseDouble(f[6]), Double.parseDouble(f[7])));
        }
    }

    private Places() {
    }

    public static final class Place {
        public final String province, city, district, adcode, name, address;
        public final double latitude, longitude;

        Place(String province, String city, String district, String adcode, String name, String address, double latitude, double longitude) {
            this.province = province;
            this.city = city;
            this.district = district;
            this.adcode = adcode;
            this.name = name;
            this.address = address;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public boolean isCity() {
            return district.isEmpty();
        }

        public boolean isDistrict() {
            return !district.isEmpty() && name.isEmpty();
        }

        /** The place's own name: its name, else its district, else its city. */
        public String title() {
            return !name.isEmpty() ? name : !district.isEmpty() ? district : city;
        }

        /** "广东省广州市天河区"; a city that is its own province is named once, as in "北京市朝阳区". */
        public String region() {
            return province + (city.equals(province) ? "" : city) + district;
        }

        public LatLonPoint point() {
            return new LatLonPoint(latitude, longitude);
        }

        /** Great-circle distance to a point, in metres. */
        public float distanceTo(LatLonPoint point) {
            return AMapUtils.calculateLineDistance(new LatLng(latitude, longitude), new LatLng(point.getLatitude(), point.getLongitude()));
        }

        /** Whether this place lies in the named city ("广州市" or "广州"). */
        public boolean inCity(String cityName) {
            return city.equals(cityName) || shortName(city).equals(cityName);
        }
    }

    /** Whether the table knows a city by this name; a query naming no known city is not limited to one. */
    public static boolean isKnownCity(String cityName) {
        if (cityName == null || cityName.isEmpty()) {
            return false;
        }
        for (Place place : ALL) {
            if (place.inCity(cityName)) {
                return true;
            }
        }
        return false;
    }

    /** "广州市" gives "广州"; "浦东新区" stays as it is. */
    public static String shortName(String name) {
        return name.length() > 2 && (name.endsWith("市") || name.endsWith("省")) ? name.substring(0, name.length() - 1) : name;
    }
}
