// Stands in for the UVC framework's small map (com.uvc.utils.ArrayMap).
package com.uvc.utils;

import java.util.LinkedHashMap;

public class ArrayMap extends LinkedHashMap<Object, Object>
{
}
