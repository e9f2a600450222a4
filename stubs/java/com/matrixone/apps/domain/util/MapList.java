package com.matrixone.apps.domain.util;

import java.util.ArrayList;

/**
 * STAND-IN, not the platform: the rows of a structure or query result; each row is a Hashtable.
 */
@SuppressWarnings("rawtypes")
public class MapList extends ArrayList {
}
