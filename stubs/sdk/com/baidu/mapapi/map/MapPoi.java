// Stand-in for the Baidu map SDK's MapPoi (a tapped point of interest). The plain map has no
// points of interest, so none is ever made.
package com.baidu.mapapi.map;

public class MapPoi {
}
