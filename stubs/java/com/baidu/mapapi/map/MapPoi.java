package com.baidu.mapapi.map;

/**
 * Stand-in for Baidu map's MapPoi (a tapped point of interest). The stand-in map has no points of
 * interest, so it never reports one.
 */
public class MapPoi {
}
