// Stand-in replacing the Baidu map SDK's OverlayOptions: base type of things added to a map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
