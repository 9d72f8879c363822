/*
 * Loads a vehicle's init.xml (languages, version, date and enhance modes) into one static
 * VehicleInitXmlInfo shared by the whole process. getVehicleInitInfo returns that object at once.
 * When the vehicle name differs from the cached one, ignoring case, it first replaces the object
 * and queues a loader on TaskDispatcher that fills it in the background. A caller may therefore
 * get an object that holds only the vehicle name until the parse finishes. An empty name just
 * returns the current object, which may be null, without loading.
 */
package com.ixteto.baselibrary.diagnose.usecase;

import android.util.Xml;

import com.ixteto.baselibrary.Presenter;
import com.ixteto.baselibrary.TaskDispatcher;
import com.ixteto.baselibrary.data.bean.VehicleInitXmlInfo;
import com.ixteto.baselibrary.diagnose.LibInfoTool;
import com.ixteto.baselibrary.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VehicleInitLoader extends Presenter<VehicleInitLoader.VehicleInitRequest,Presenter.Response> {
    /**
     * Info for the most recently requested vehicle; it is replaced as a whole, never cleared, when
     * a different name is requested.
     */
    private static volatile VehicleInitXmlInfo initInfo = null;

    public static final synchronized VehicleInitXmlInfo getVehicleInitInfo(String vehicleName){

        if (StringUtils.isEmpty(vehicleName)){
            return initInfo;
        }

        // The name comparison ignores case, so "Abc" and "abc" reuse the same cached info without
        // reloading.
        if ((initInfo == null) || !vehicleName.equalsIgnoreCase(initInfo.getVehicleName())){
            initInfo = new VehicleInitXmlInfo();
            initInfo.setVehicleName(vehicleName);
            VehicleInitRequest request = new VehicleInitRequest(vehicleName);
            // The request carries the very object returned to the caller, so the background parse
            // fills in what the caller already holds.
            request.info = initInfo;
            TaskDispatcher.getInstance().execute(new VehicleInitLoader(),request,null);
        }
        return initInfo;

    }

    @Override
    protected void handleRequest(VehicleInitRequest request) {
        VehicleInitXmlInfo info = request.info;
        // A request built without info, outside getVehicleInitInfo, falls back to the shared
        // object, creating it under the class lock only if none exists yet.
        if (info == null){
            synchronized (VehicleInitLoader.class) {
                if (initInfo ==null){
                    initInfo  = new VehicleInitXmlInfo();
                    initInfo.setVehicleName(request.vehicleName);
                }
                info = initInfo;
            }
        }
        // The file path is VEHICLE_PATH plus the vehicle name plus "/init.xml"; if it is missing,
        // the info keeps only the name set earlier.
        File f = new File(LibInfoTool.VEHICLE_PATH + request.vehicleName + "/init.xml");
        if (!f.exists()){
            return;
        }

        InputStream stm = null;
        try {
            stm =  new FileInputStream(f);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stm, "UTF-8");
            int eventType = parser.getEventType();
            String preTag = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String str;
                switch (eventType) {
                    case XmlPullParser.START_TAG:

                        String tagName = parser.getName();
                        preTag = tagName;
                        if (tagName.equals("car")) {
                            // Each car tag contributes its first attribute as one language, so
                            // several car tags add several languages.
                            String lang = parser.getAttributeValue(0);
                            info.addLanguage(lang);
                        }
                        break;
                    case XmlPullParser.TEXT:
                        str = parser.getText();
                        if ("version".equals(preTag)) {
                            info.setVersion(str);
                        }else if ("date".equals(preTag)){
                            info.setDate(str);
                        }else if ("Enhance_Vehicle".equals(preTag)){
                            // Each Enhance_Vehicle element adds one mode, unlike version and date,
                            // which are overwritten by later occurrences.
                            info.addEnhanceVehicleMode(str);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tagName = parser.getName();

                        // Clearing the tag keeps whitespace text after a closing tag from being
                        // stored as a value.
                        preTag = "";
                        break;
                }
                eventType = parser.next();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stm != null) {
                try {
                    stm.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public static class VehicleInitRequest implements Presenter.Request {
        private String vehicleName;
        private VehicleInitXmlInfo info;
        public VehicleInitRequest(String vehicle){
            this.vehicleName =vehicle;
        }
    }

}
