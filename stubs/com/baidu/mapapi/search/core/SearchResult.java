// Stand-in for Baidu's map SDK: the base of the search answers (geocoding is Baidu's server; see GeoCoder).
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
