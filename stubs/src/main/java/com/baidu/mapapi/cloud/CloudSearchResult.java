// Stand-in for the Baidu map SDK's CloudSearchResult: the reply to a cloud place search (status and message only; the project reads the status).
package com.baidu.mapapi.cloud;

public class CloudSearchResult extends BaseCloudSearchResult {
}
