/*
 * Reads typed values out of ksoap2 response objects: named properties as text, integers or dates,
 * and indexed child lists as int or date arrays. The scalar readers return a default ("", 0 or
 * null) when the property is not a primitive. All date parsing goes through parseToDate, which
 * applies a fixed year-month-day pattern, with or without time.
 */
package com.ixmedor.trackdelivery.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Utilidad para parsear. Se entiende que soapObject es una respuesta "simple"
 */
public class SoapParser {

    public static String getString(SoapObject soapObject, String property) {
        if (soapObject.getProperty(property) instanceof SoapPrimitive) {
            return soapObject.getProperty(property).toString();
        }
        return "";
    }

    public static int getInt(SoapObject soapObject, String property) {
        if (soapObject.getProperty(property) instanceof SoapPrimitive) {
            // Non-numeric text makes Integer.valueOf throw NumberFormatException rather than
            // return 0.
            return Integer.valueOf(soapObject.getProperty(property).toString());
        }
        return 0;
    }

    public static Date getDate(SoapObject soapObject, String property, boolean necesitaHora) throws ParseException {
        if (soapObject.getProperty(property) instanceof SoapPrimitive) {
            return parseToDate((SoapPrimitive) soapObject.getProperty(property), necesitaHora);
        }
        return null;
    }

    public static int[] parseIntArray(SoapObject array) {
        int propertyCount = array.getPropertyCount();
        int[] data = new int[propertyCount];
        for (int i = 0; i < propertyCount; i++) {
            // Each child is cast to SoapPrimitive, so a nested object child throws
            // ClassCastException.
            data[i] = Integer.valueOf(((SoapPrimitive) array.getProperty(i)).toString());
        }
        return data;
    }

    public static Date parseToDate(SoapPrimitive soapPrimitive, boolean necesitaHora) throws ParseException {
        String sDate = soapPrimitive.toString().trim();
        SimpleDateFormat dateFormat;
        if (necesitaHora) {
            // The pattern has no zone, so times are read in the device's default time zone; text
            // that does not match from its start throws ParseException.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        } else {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        }
        return dateFormat.parse(sDate);
    }

    public static Date[] parseToDates(SoapObject datesSoap, boolean necesitaHora) throws ParseException {
        int propertyCount = datesSoap.getPropertyCount();
        Date[] dates = new Date[propertyCount];
        for (int i = 0; i < propertyCount; i++) {
            // Each child must be an object whose Date property is a primitive.
            SoapObject soapObject = (SoapObject) datesSoap.getProperty(i);
            dates[i] = parseToDate((SoapPrimitive) soapObject.getProperty("Date"), necesitaHora);
        }
        return dates;
    }
}
