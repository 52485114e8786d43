// Stand-in for the Baidu map SDK's internal ICloudCenter: the cloud search calls that the project's CloudSearcher implements.
package com.baidu.platform.comjni.map.cloud;

import com.baidu.mapapi.cloud.CloudListener;

public interface ICloudCenter {

    void setCloudListener(CloudListener cloudListener);

    boolean searchPlaces(String httpParams);

    boolean searchDetail(String uids);

    boolean reverseGeocode(String httpParams);
}
