/*
 * Loads the vehicle brand list by decrypting an encrypted brand file into a temporary XML file,
 * pull-parsing that XML into Vehicle objects with their VIN entries, and then deleting the XML.
 * The parsed vehicles and a generated list of model years are kept in static lists shared by every
 * instance. Once those lists are filled, later requests skip the file work and get the same list
 * objects. Each request's outcome reaches the caller through getCallback().onEvent with a
 * BrandResult.
 */
package com.ixteto.baselibrary.diagnose.usecase;

import android.content.Context;

import com.ixteto.baselibrary.Presenter;
import com.ixteto.baselibrary.data.bean.Vehicle;
import com.ixteto.baselibrary.diagnose.LibInfoTool;
import com.ixteto.baselibrary.utils.CipherHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class VehicleBrandLoader extends Presenter<VehicleBrandLoader.BrandLoadRequest,VehicleBrandLoader.BrandResult> {
    private String decryptKey = "DECRYPT_KEY_PLACEHOLDER";
    private CipherHelper cipher = new CipherHelper(4);
    /**
     * Static cache shared across instances; it is refilled only when it is null or empty, so a
     * load that yields no vehicles is retried on the next request.
     */
    private static List<Vehicle> vehicles = null;
    private static List<String> years = null;

    @Override
    protected void handleRequest(BrandLoadRequest request) {
        BrandResult result = new BrandResult();
        // An empty list counts as not loaded, so only a load that produced at least one vehicle is
        // reused.
        if (vehicles != null&&vehicles.size() >0) {
            result.vehicles = vehicles;
            result.years = years;
            getCallback().onEvent(result);
            return;
        }

        // Must run before the XML path is opened, because it is what writes the decrypted XML
        // there.
        prepareXmlFile();
        vehicles = new ArrayList<>();
        years = new ArrayList<>();
        File f = new File(LibInfoTool.VEHICLE_BRAND_XML_PATH);
        InputStream stm = null;
        try {

            XmlPullParser parser = XmlPullParserFactory.newInstance()
                    .newPullParser();
            stm =  new FileInputStream(f);
            parser.setInput(stm, "UTF-8");
            int eventType = parser.getEventType();
            Vehicle v = null;
            // Holds the most recent start tag name so a TEXT event knows which field its text
            // belongs to.
            String preTag = "";
            Vehicle.VIN vin = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String str;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:

                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        preTag = tagName;
                        if ("vehicle".equals(tagName)) {
                            v = new Vehicle();
                        }else if ("vehicle_model".equals(tagName)){
                            // The model comes from the tag's first attribute, not from its text.
                            v.setVehicleModel(parser.getAttributeValue(0));
                        }else if ("entry".equals(tagName)){
                            // The entry's first attribute is the area; the VIN string itself
                            // arrives in the following TEXT event.
                            vin = new Vehicle.VIN();
                            vin.setArea(parser.getAttributeValue(0));
                        }
                        break;
                    case XmlPullParser.TEXT:
                        str = parser.getText();
                        if ("en_brand".equals(preTag)) {
                            v.setBrandNameEn(str);
                        }
                        else if ("cn_brand".equals(preTag)){
                            v.setBrandNameCn(str);
                        } else if ("parent".equals(preTag)){
                            v.setParentCompany(str);
                        } else if ("entry".equals(preTag)){
                            // The VIN list is created on a vehicle's first entry, so a vehicle
                            // without entries keeps whatever list Vehicle starts with.
                            List<Vehicle.VIN> vinList = v.getVinList();
                            if(vinList == null){
                                vinList = new ArrayList<>();
                                v.setVinList(vinList);
                            }
                            vin.setVin(str);
                            vinList.add(vin);
                        }
                        break;
                    case XmlPullParser.END_TAG:

                        if ("vehicle".equals(parser.getName())) {
                            // A vehicle is added to the list only at its closing tag, after all
                            // its child fields have been set.
                            vehicles.add(v);
                            v = null;
                        }
                        // Resetting at every closing tag keeps whitespace text between elements
                        // from overwriting the last field.
                        preTag = "";
                        vin = null;
                        break;
                }
                eventType = parser.next();
            }

        } catch (XmlPullParserException e) {
            // Parse errors are only logged; vehicles added before the error stay in the list and
            // are still delivered.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stm != null){
                try {
                    stm.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // the decrypted xml is only kept while parsing
        f.delete();
        // For a current year Y the loop adds the strings "1996" through Y+1, which is Y-1994
        // entries.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = 1996; i<=currentYear+1 ; i++){
            years.add(Integer.toString(i));
        }
        result.vehicles = vehicles;
        result.years = years;
        getCallback().onEvent(result);

    }

    /**
     * Makes sure the encrypted brand file exists, unzipping all data first if needed. It then
     * reads the whole file as UTF-8 text, decrypts it and writes the result as UTF-8 to the XML
     * path. Errors are only logged, so the XML file may be absent or stale when parsing starts.
     */
    private void prepareXmlFile(){
        File f = new File(LibInfoTool.VEHICLE_BRAND_PATH);
        if (!f.exists()){
            new VehicleLibInitializer().unzipAllData();
        }
        try {
            FileInputStream fis = new FileInputStream(f);
            byte[] bytes;
            try {
                bytes = new byte[fis.available()];
                fis.read(bytes);
            } finally {
                fis.close();
            }
            String rawData = new String(bytes, "UTF-8");
            String content = decrypt(rawData, decryptKey);
            File out = new File(LibInfoTool.VEHICLE_BRAND_XML_PATH);
            FileOutputStream fos = new FileOutputStream(out);
            try {
                fos.write(content.getBytes("UTF-8"));
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns an empty string if the cipher throws anything, so an empty XML file is written and
     * no vehicles are parsed.
     */
    private String decrypt(String rawData, String key){
        try {
           return cipher.transform(rawData,key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The context is stored but handleRequest does not read it.
     */
    public static class BrandLoadRequest implements Presenter.Request{
        Context context;
        public void setContext(Context context){
            this.context = context;
        }
    }

    /**
     * Holds references to the static cached lists, so callers see and share the same list objects
     * as the cache.
     */
    public static class BrandResult implements Presenter.Response{
        List<Vehicle> vehicles = null;
        List<String> years = null;

        public List<Vehicle> getVehicles() {
            return vehicles;
        }

        public List<String> getYears() {
            return years;
        }
    }




}
