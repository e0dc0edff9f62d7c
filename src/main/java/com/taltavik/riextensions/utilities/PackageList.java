package com.taltavik.riextensions.utilities;

import java.util.ArrayList;

/**
 * The asset packages of the bundle list, in the order they are downloaded.
 */
public class PackageList extends ArrayList<Object> {
}
