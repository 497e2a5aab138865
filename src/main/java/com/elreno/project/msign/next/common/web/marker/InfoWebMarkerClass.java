package com.elreno.project.msign.next.common.web.marker;

/**
 * Marker class for scan-package in mLocal-server to find out where the mapping needs to be searched
 */
public class InfoWebMarkerClass {
}
