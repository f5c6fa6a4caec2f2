/*
 * Shows two lists of server addresses: market-data (HQ) servers taken from the HQ module's
 * connection info, and trade servers read from the trade-speed module's server file. onPreCreated
 * binds the views, then initData loads each list and builds its adapter in that order, because
 * each adapter is created from the lists the load step just filled. Both module replies arrive as
 * zero-padded byte buffers, which are trimmed and then parsed as JSON. The trade list is held as
 * two parallel lists, and the row that matches the current user's trade server is marked as
 * current.
 */
package com.galrero.pbmobile.settings;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.settings.adapter.PbSystemAddressListViewAdapter;
import com.galrero.pbmobile.settings.adapter.PbSystemHQAddressListViewAdapter;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbSystemAddressActivity extends PbBaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView titleView;

    private ListView hqListView;
    private ListView jyListView;

    private PbSystemHQAddressListViewAdapter hqAdapter;
    private PbSystemAddressListViewAdapter jyAdapter;

    /**
     * Host strings of the HQ servers, one for each entry in every Servers array; the list is
     * created only when null and is only appended to, never cleared here.
     */
    private ArrayList<String> hqServerList;

    /**
     * Parallel to jyServerAddresses: index i holds the node name that address i belongs to, so a
     * node with three addresses appears three times.
     */
    private ArrayList<String> jyNodeNames;
    private ArrayList<String>  jyServerAddresses;


    /**
     * Taken from the reply's Connected field; stays 0 if the HQ reply has no usable List.
     */
    private int hqCurrentIndex = 0;
    private int jyCurrentIndex = 0;

    /**
     * Trade-speed module handle; loadTradeServers fills it before readServerFile casts its
     * mModuleObj, so that order must be kept.
     */
    private PbModuleObject tradeSpeedModule;

    /**
     * Raw server-file text, with its parsed object and LoginType array kept in the next two fields
     * once parseServerConfig has run.
     */
    private String serverJson;
    private JSONObject loginTypeConfig;
    private JSONArray loginTypes;

    private static final String TAG3 = "PbSystemAddressActivity";

    @Override
    public void onPreCreated(){
        super.onPreCreated();
        setContentView( R.layout.pb_my_system_address_activity);
        PbSystemBarEngine engine = new PbSystemBarEngine(this);
        engine.setBlueStatusBarTint();
        updatePageMonitor();
        // Runs after updatePageMonitor because the adapters are attached to the list views that
        // method looks up.
        initData();
    }

    private void updatePageMonitor() {
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setImageResource(R.drawable.pb_my_setting_back_selector);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_XiTongDiZhi);
        titleView.setVisibility(View.VISIBLE);

        hqListView = (ListView) findViewById(R.id.lv_system_hq_address);
        jyListView = (ListView) findViewById(R.id.lv_system_jy_address);

    }

    private void initData() {
        // Each load must come before its adapter, since the adapter is constructed from the lists
        // the load fills.
        loadHqServers();
        initHqAdapter();

        loadTradeServers();
        initJyAdapter();

    }

    private void initHqAdapter() {
        hqAdapter = new PbSystemHQAddressListViewAdapter(this,hqServerList);
        hqAdapter.setCurrentIndex(hqCurrentIndex);
        hqListView.setAdapter(hqAdapter);
    }

    private void initJyAdapter() {
        jyAdapter = new PbSystemAddressListViewAdapter(this,jyNodeNames,jyServerAddresses);
        //处理初始化的时候高亮
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        if (user != null) {
            JSONObject jLogin = null;
            // The login list is JSON with a Count and an Accinfo array; the entry whose CID equals
            // the user's CID supplies ServiceIP and Port, joined as ip:port, so the stored trade
            // server has the same host:port form as the entries in jyServerAddresses.
            String jsonLoginListString = PbJYDataManager.getInstance().getLoginList();
            if (!jsonLoginListString.isEmpty()) {
                try {
                    jLogin = (JSONObject) JSONValue.parse(jsonLoginListString);
                    if (jLogin != null) {
                        int accountCount = jLogin.getAsNumber("Count").intValue();
                        if (accountCount <= 0) {
                            return;
                        }
                        JSONArray accinfoArray = (JSONArray) jLogin.get("Accinfo");
                        if (accinfoArray!=null && !accinfoArray.isEmpty()) {
                            for (int i=0; i<accinfoArray.size(); i++) {
                                JSONObject jObj = (JSONObject) accinfoArray.get(i);
                                if (jObj.getAsNumber("CID").intValue() == user.getCid().intValue()) {
                                    String ip = jObj.getAsString("ServiceIP");
                                    String port = jObj.getAsString("Port");
                                    user.setTradeServerIP(ip+ ":"+port);
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Parse or cast failures are only printed, and matching then uses whatever
                    // trade server the user already held.
                    ex.printStackTrace();
                }
            }

            String tradeServerIP = user.getTradeServerIP();
            // -1 means no address matched; equalsIgnoreCase lets host names that differ only in
            // letter case still match.
            jyCurrentIndex = -1;
            for (int i = 0; i < jyServerAddresses.size(); i++) {
                if (tradeServerIP.equalsIgnoreCase(jyServerAddresses.get(i))) {
                    jyCurrentIndex = i;
                    break;
                }
            }
            jyAdapter.setCurrentIndex(jyCurrentIndex);        }

        jyListView.setAdapter(jyAdapter);
    }

    private void loadHqServers(){
        if (hqServerList == null)
            hqServerList = new ArrayList<>();

        JSONArray jServers = null;
        PbModuleObject moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
        PbHQService hqService = (PbHQService) moduleObject.mModuleObj;
        // The first call passes a null buffer to get the reply size; the second fills a buffer one
        // byte longer than that size.
        int recvbufSize = hqService.HQGetConnectionInfo(null, 1024);
        if (recvbufSize >= 0) {
            recvbufSize += 1;
            byte[] recvbuf = new byte[recvbufSize];
            hqService.HQGetConnectionInfo(recvbuf, recvbufSize);
            // Finds the last non-zero byte and keeps everything up to it: a 6-byte buffer holding
            // three characters and then three zeros gives realLength 2 + 1 = 3, and an all-zero
            // buffer still keeps one byte.
            int realLength;//去除末尾无用的0
            realLength=0;
            for(int i=recvbuf.length-1;i>=0;i--){
                if(recvbuf[i]!=0){
                    realLength=i;
                    break;
                }
            }
            realLength+=1;
            String jsonServerListString = new String(recvbuf,0,realLength);
            PbLog.i(TAG3,jsonServerListString);
            // A null parse result or a missing or empty List returns early, leaving hqServerList
            // empty and hqCurrentIndex unchanged.
            JSONObject jsonObject = (JSONObject) JSONValue.parse(jsonServerListString);
            if (jsonObject == null) {
                return;
            }
            JSONArray jList = (JSONArray) jsonObject.get("List");
            if (jList == null || jList.size() == 0){
                return;
            }
            StringBuilder sb = new StringBuilder();
            for (int i=0; i<jList.size(); i++){
                JSONObject jObj = (JSONObject) jList.get(i);
                jServers = (JSONArray) jObj.get("Servers");
                if (jServers == null || jServers.size() == 0){
                    continue;
                }
                for (int j=0; j<jServers.size(); j++){
                    JSONObject jServer = (JSONObject) jServers.get(j);
                    String host = jServer.getAsString("IP");

                    for (String key:jServer.keySet()) {
                        if (key.startsWith("Port")) {
                            String port = jServer.getAsString(key);
                        } else if (key.startsWith("PushPort")) {
                            String pushPort = jServer.getAsString(key);
                        }
                    }
                    // Only the IP goes into the list; the builder is emptied before each server so
                    // no earlier host is carried over.
                    sb.delete(0,sb.length());
                    sb.append(host);
                    hqServerList.add(sb.toString());
                }
                // Reached once for each List entry that has servers, so with several such entries
                // the Connected value of the last one is kept.
                hqCurrentIndex = PbSTD.StringToInt(jObj.getAsString("Connected"));
            }
        }
    }

    private void loadTradeServers() {
        jyNodeNames = new ArrayList<>();
        jyServerAddresses = new ArrayList<>();

        tradeSpeedModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTradeSpeed", 0, tradeSpeedModule);

        // When no file text is returned, both trade lists stay empty and the adapter shows
        // nothing.
        serverJson = readServerFile();
        if (serverJson != null) {
            parseServerConfig(serverJson);
        }
    }

    private String readServerFile(){
        String serverString=null;
        int maxLength = 1024;
        byte[] buffer = new byte[maxLength];
        // The first read uses a 1024-byte buffer; a positive return is taken as the real size, and
        // the read is repeated into a buffer of size + 1. A zero or negative return keeps the
        // first buffer as it was filled.
        int realSize = ((PbTradeSpeedService)tradeSpeedModule.mModuleObj).TSP_GetServerFromFile(maxLength,buffer);
        if(realSize > 0){
            maxLength = realSize + 1;
            buffer = new byte[maxLength];
            ((PbTradeSpeedService)tradeSpeedModule.mModuleObj).TSP_GetServerFromFile(maxLength, buffer);
        }
        if(buffer == null||buffer.length==0){
            return null;
        }

        // Same trailing-zero trim as the HQ reply: keep bytes up to the last non-zero one.
        realSize=0;
        for(int i=buffer.length-1;i>=0;i--){
            if(buffer[i]!=0){
                realSize=i;
                break;
            }
        }
        realSize+=1;
        serverString=new String(buffer,0,realSize);
        return serverString;
    }

    //解析交易服务器列表
    private  void  parseServerConfig(String jsonString){
        try{
            // On an exception the config becomes an empty object, which has no LoginType, so
            // parsing ends with empty lists.
            loginTypeConfig = (JSONObject) JSONValue.parse(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
            loginTypeConfig = new JSONObject();
        }

        if (loginTypeConfig == null) {
            return;
        }
        JSONArray jsonArrayLoginType = (JSONArray) loginTypeConfig.get("LoginType");
        if(jsonArrayLoginType ==null)
            return;
        // Collects the indexes of login types that PbGlobalData reports as unsupported for
        // trading.
        ArrayList<Integer> removeList=new ArrayList<>();
        //移除不支持的登录类型服务器
        for(int i =0;i<jsonArrayLoginType.size();i++){
            String typeName = (String) jsonArrayLoginType.get(i);
            if(!PbGlobalData.getInstance().isTradeSupport(typeName)){
                removeList.add(i);
            }
        }
        for(int i=0;i<removeList.size();i++){
            jsonArrayLoginType.remove(removeList.get(i));
        }
        //移除不支持的登录类型服务器结束
        loginTypes = jsonArrayLoginType;
        if (loginTypes == null) {
            return;
        }
        int loginTypeCount = loginTypes.size();
        if (loginTypeCount <= 0) {
            return;
        }

        StringBuilder serverAddress = new StringBuilder();

        // The support check is repeated here, so unsupported types are skipped whatever is left in
        // the array.
        for (int j = 0; j < loginTypeCount; j++) {
            String loginType = (String) loginTypes.get(j);
            if(!PbGlobalData.getInstance().isTradeSupport(loginType))
                continue;
            // Each login type's section sits under LoginType_<type> and holds Node1 to NodeN; each
            // node holds AddressCount pairs named Address1/Port1, Address2/Port2 and so on.
            String loginTypeKey = "LoginType_" + loginType;
            JSONObject jsonLoginTypeCfg = (JSONObject) loginTypeConfig.get(loginTypeKey);
            if (jsonLoginTypeCfg == null) {
                continue;
            }
            int nodeCount = (int) jsonLoginTypeCfg.get("NodeCount");
            for (int n = 0; n < nodeCount; n++) {
                String nodeKey = "Node" + (n + 1);
                JSONObject jsonNode = (JSONObject) jsonLoginTypeCfg.get(nodeKey);
                if (jsonNode == null) {
                    continue;
                }
                String nodeName = jsonNode.getAsString("NodeName");

                int addressCount = jsonNode.getAsNumber("AddressCount").intValue();
                // Example: a node with AddressCount 2 adds two rows, Address1:Port1 and
                // Address2:Port2, both labelled with that node's NodeName.
                for (int i = 0; i < addressCount; i++) {
                    String addressKey = String.format("Address%d", i + 1);
                    String addressDes = jsonNode.getAsString(addressKey);
                    String portKey = String.format("Port%d", i + 1);
                    int port = jsonNode.getAsNumber(portKey).intValue();
                    serverAddress.delete(0,serverAddress.length());
                    serverAddress.append(addressDes);
                    serverAddress.append(":");
                    serverAddress.append(port);
                    // Both lists are appended together so that their indexes stay aligned for the
                    // adapter.
                    jyNodeNames.add(nodeName);
                    jyServerAddresses.add(serverAddress.toString());
                }
            }
        }
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_public_head_left_back) {
            finish();
        }
    }

    /**
     * Drops messages with no bundle or rejected by preHandleMessage; of the rest, only what 1002
     * with function number 56005 acts, passing its jData and reservId to processPopWindow, and
     * every other case is ignored.
     */
    PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {

            Bundle data = msg.getData();
            if (data == null) {
                return;
            }
            if (!preHandleMessage(msg)) {
                return;
            }
            int reservId = data.getInt("reservId");
            int functionNo = data.getInt("functionNO");
            JSONObject jData = (JSONObject) data.getSerializable("jData");

            switch (msg.what) {
                case 1000:
                    break;
                case 1002: {
                    if (functionNo == 56005) {
                        PbSystemAddressActivity.this.processPopWindow(jData, reservId);
                    }
                }
                break;
                case 1001:
                    break;
                case 1003:
                    break;
                case 1004:
                    break;
                case 5000:
                    break;
                default:
                    break;
            }
        }
    };

}
