// Stand-in for the Baidu map SDK's CloudRgcResult: the reply to a cloud reverse geocoding (status and message only; the project reads the status).
package com.baidu.mapapi.cloud;

public class CloudRgcResult extends BaseCloudSearchResult {
}
