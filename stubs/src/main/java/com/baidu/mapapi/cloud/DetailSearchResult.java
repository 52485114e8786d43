// Stand-in for the Baidu map SDK's DetailSearchResult: the reply to a cloud detail search (status and message only; the project reads the status).
package com.baidu.mapapi.cloud;

public class DetailSearchResult extends BaseCloudSearchResult {
}
