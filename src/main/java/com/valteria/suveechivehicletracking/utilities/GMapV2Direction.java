package com.valteria.suveechivehicletracking.utilities;

import com.google.android.gms.maps.model.LatLng;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Asks the Google Directions service (XML) for a route between two points and reads the route's
 * points from the answer. The request runs on the calling thread.
 */
public class GMapV2Direction {

    /**
     * Returns the parsed directions answer, or null when the request or parsing fails.
     */
    public Document getDocument(LatLng start, LatLng end, String mode) {
        String url = "https://maps.googleapis.com/maps/api/directions/xml?"
                + "origin=" + start.latitude + "," + start.longitude
                + "&destination=" + end.latitude + "," + end.longitude
                + "&sensor=false&units=metric&mode=" + mode;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            in.close();
            connection.disconnect();
            return doc;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The start of every step, then the end of the last one.
     */
    public ArrayList<LatLng> getDirection(Document doc) {
        ArrayList<LatLng> points = new ArrayList<LatLng>();
        NodeList steps = doc.getElementsByTagName("step");
        for (int i = 0; i < steps.getLength(); i++) {
            Element step = (Element) steps.item(i);
            points.add(getLocation(step, "start_location"));
            if (i == steps.getLength() - 1) {
                points.add(getLocation(step, "end_location"));
            }
        }
        return points;
    }

    private LatLng getLocation(Element step, String name) {
        Element location = (Element) step.getElementsByTagName(name).item(0);
        double lat = Double.parseDouble(location.getElementsByTagName("lat").item(0).getTextContent());
        double lng = Double.parseDouble(location.getElementsByTagName("lng").item(0).getTextContent());
        return new LatLng(lat, lng);
    }
}
