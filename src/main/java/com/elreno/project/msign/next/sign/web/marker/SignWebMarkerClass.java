package com.elreno.project.msign.next.sign.web.marker;

/**
 * Marker class for components scanner. Don't remove
 * this class!
 */
public class SignWebMarkerClass {


}
