/*
 * Keeps the list of saved trade accounts in memory and writes every change to a private file in a
 * length-prefixed binary layout. initHistoryAccountData must run first: it stores the context used
 * for file access, empties the list and reloads it from the file. The add and remove methods lock
 * on the manager, change the list, then rewrite the whole file through saveAccountsImmediately.
 * Accounts are identified by account, login type and account type, compared without regard to
 * case.
 */
package com.galrero.uimanager.data;

import android.content.Context;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbByteBuffer;

import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;

public class PbJYAccountDataManager {
    
    /**
     * AddToMyTradeAccount refuses with -2 once the list holds this many accounts.
     */
    private static final int MAX_ACCOUNTS = 100;
    
    public static final String TAG = "PbTradeAccountDataManager";
    
    private Context context;

    private ArrayList<PbUser> tradeAccounts;

    private static PbJYAccountDataManager instance;

    public static final String TRADE_ACCOUNT_PATH = "tradeaccount.dat";

    /**
     * Lazy singleton creation, made safe across threads by the synchronized modifier.
     */
    public static final synchronized PbJYAccountDataManager getInstance() {
        if (instance == null) {
            instance = new PbJYAccountDataManager();
        }
        return instance;
    }

    private PbJYAccountDataManager() {
        tradeAccounts = new ArrayList<>();
    }
    
    /**
     * The list is cleared first, so calling this again does not duplicate accounts that are loaded
     * from the file.
     */
    public void initHistoryAccountData(Context context) {
        this.context = context;
        tradeAccounts.clear();
        loadAccountData();
    }

    /**
     * Returns the live list itself, so changes a caller makes to it are written out with the next
     * save.
     */
    public ArrayList<PbUser> getTradeAccountList() {
        return tradeAccounts;
    }

    /**
     * Returns null when no accounts are held. Otherwise it returns a new list, possibly empty, of
     * the accounts whose login type matches without regard to case.
     */
    public ArrayList<PbUser> getAccountListByLoginType(String loginType) {
        ArrayList<PbUser> accounts = null;
        if (tradeAccounts == null || tradeAccounts.isEmpty()) {
            PbLog.e(TAG,"getAccountListByLoginType error!");
        } else {
            accounts = new ArrayList<>();
            for (int i = 0; i < tradeAccounts.size(); i++) {
                PbUser user = tradeAccounts.get(i);
                if (user.getLoginType().equalsIgnoreCase(loginType)) {
                    accounts.add(user);
                }
            }
        }
        return accounts;
    }

    /**
     * Returns -2 when the list is full, even for an account that is already present, and -1 when
     * the same account is already first, leaving the list unchanged. Otherwise it removes the
     * existing match, inserts a fresh copy, saves and returns 0. Example: with [A,B,C], adding B
     * at 0 removes index 1 to give [A,C], then inserts to give [B,A,C].
     */
    public synchronized int AddToMyTradeAccount(PbUser account, int position) {
        if (tradeAccounts.size() >= MAX_ACCOUNTS) {
            return -2;
        }
        int index = findAccountIndex(account.getAccount(), account.getLoginType(), account.getAccountType());
        if (index == 0) {
            return -1;
        }
        // A new PbUser is built from the six saved fields, so the list does not hold the caller's
        // object.
        PbUser tradeAccount = new PbUser(account.getLoginType(), account.getAccountType(), account.getAccount(), account.getTradeServerName(), account.getTradeServerIP(), account.getNodeId());
        if (index > 0 && index < tradeAccounts.size()) {
            tradeAccounts.remove(index);
        }
        // The position is applied after the removal, so later indices have shifted. Example: with
        // [A,B,C], adding C at 2 leaves [A,B]; 2 is not below the size of 2, so C is appended.
        if (position >= 0 && position < tradeAccounts.size()) {
            tradeAccounts.add(position, tradeAccount);
        } else {
            tradeAccounts.add(tradeAccount);
        }
        saveAccountsImmediately();
        return 0;
    }

    /**
     * Returns 0 in every case, whether or not the account was found. The file is rewritten only
     * when an account was removed.
     */
    public int RemoveFromMyTradeAccount(PbUser tradeAccount) {
        synchronized (this) {
            int index = findAccountIndex(tradeAccount.getAccount(), tradeAccount.getLoginType(), tradeAccount.getAccountType());
            if (index == -1) {
                return 0;
            }
            if (index >= 0 && index < tradeAccounts.size()) {
                tradeAccounts.remove(index);
                saveAccountsImmediately();
            }
        }
        return 0;
    }

    /**
     * An index outside the list is ignored and still returns 0.
     */
    public int RemoveFromMyTradeAccount(int index) {
        synchronized (this) {
            if (index < 0 || index >= tradeAccounts.size()) {
                return 0;
            }
            tradeAccounts.remove(index);
            saveAccountsImmediately();
        }
        return 0;
    }

    /**
     * Writes a file holding only a count of zero.
     */
    public int ClearMyTradeAccount() {
        synchronized (this) {
            tradeAccounts.clear();
            saveAccountsImmediately();
        }
        return 0;
    }

    /**
     * Returns the index of the first account whose account, login type and account type all match
     * without regard to case, or -1 if there is none.
     */
    private synchronized int findAccountIndex(String jyzh, String strDCSystemType,
                                           String strBrokerType) {
        int nRet;
        for (int i = 0; i < tradeAccounts.size(); i++) {
            PbUser myTradeAccount = tradeAccounts.get(i);
            if (myTradeAccount.getAccount().equalsIgnoreCase(jyzh)
                    && myTradeAccount.getLoginType().equalsIgnoreCase(strDCSystemType)
                    && myTradeAccount.getAccountType().equalsIgnoreCase(strBrokerType)) {
                nRet = i;
                return nRet;
            }
        }
        nRet = -1;
        return nRet;
    }

    /**
     * Writes the file, then sleeps for 10 ms. An interruption during the sleep is printed and
     * otherwise ignored.
     */
    private void saveAccountsImmediately() {
        String strName = new String("startSaveMyTradeAccountImmediately");
        PbLog.e(TAG, strName);
        saveAccountData();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Layout: a 2-byte account count, then, for each account, login type, account type, account,
     * server name, server IP and node ID, each written as a 2-byte length followed by its bytes.
     * loadAccountData reads the fields in this same order, so the two must change together.
     */
    private synchronized void saveAccountData() {
        int num = tradeAccounts.size();
        int offset = 0;
        PbLog.d(TAG, "SaveMyTradeAccountData--->num = " + num);

        // The buffer is sized to the encoded fields and their length prefixes plus the 2-byte
        // count; offset records how many bytes are actually written.
        int bufferSize = 2;
        for (int i = 0; i < num; i++) {
            PbUser user = tradeAccounts.get(i);
            // 12 covers the six 2-byte length prefixes. Example: one account whose fields encode
            // to 3, 1, 6, 4, 9 and 2 bytes gives 2 + 12 + 25 = 39 bytes.
            bufferSize += 12 + user.getLoginType().getBytes().length
                    + user.getAccountType().getBytes().length
                    + user.getAccount().getBytes().length
                    + user.getTradeServerName().getBytes().length
                    + user.getTradeServerIP().getBytes().length
                    + user.getNodeId().getBytes().length;
        }
        byte[] pbMyTradeAccountData = new byte[bufferSize];
        PbByteBuffer.putShort(pbMyTradeAccountData, offset, (short) num);
        offset += 2;
        for (int i = 0; i < num; i++) {

            // 以UTF-8编码字符串输出
            byte[] loginType = tradeAccounts.get(i).getLoginType().getBytes();
            int nloginTypeLength = loginType.length;
            PbByteBuffer.putShort(pbMyTradeAccountData, offset,
                    (short) nloginTypeLength);
            offset += 2;
            PbByteBuffer.putBytes(pbMyTradeAccountData, offset, loginType, 0,
                    nloginTypeLength);
            offset += nloginTypeLength;

            byte[] accountType = tradeAccounts.get(i).getAccountType().getBytes();
            int nAccountTypeLength = accountType.length;
            PbByteBuffer.putShort(pbMyTradeAccountData, offset,
                    (short) nAccountTypeLength);
            offset += 2;
            PbByteBuffer.putBytes(pbMyTradeAccountData, offset, accountType, 0,
                    nAccountTypeLength);
            offset += nAccountTypeLength;

            byte[] account = tradeAccounts.get(i).getAccount().getBytes();
            int nAccountLength = account.length;
            PbByteBuffer.putShort(pbMyTradeAccountData, offset,(short) nAccountLength);
            offset += 2;
            PbByteBuffer.putBytes(pbMyTradeAccountData, offset, account, 0,
                    nAccountLength);
            offset += nAccountLength;

            byte[] tradeServerName = tradeAccounts.get(i).getTradeServerName().getBytes();
            int ntradeServerNameLength = tradeServerName.length;
            PbByteBuffer.putShort(pbMyTradeAccountData, offset,
                    (short) ntradeServerNameLength);
            offset += 2;
            PbByteBuffer.putBytes(pbMyTradeAccountData, offset, tradeServerName, 0,
                    ntradeServerNameLength);
            offset += ntradeServerNameLength;

            byte[] tradeServerIP = tradeAccounts.get(i).getTradeServerIP().getBytes();
            int ntradeServerIPLength = tradeServerIP.length;
            PbByteBuffer.putShort(pbMyTradeAccountData, offset,
                    (short) ntradeServerIPLength);
            offset += 2;
            PbByteBuffer.putBytes(pbMyTradeAccountData, offset, tradeServerIP, 0,
                    ntradeServerIPLength);
            offset += ntradeServerIPLength;


            byte[] nodeId = tradeAccounts.get(i).getNodeId().getBytes();
            int nnodeIdLength = nodeId.length;
            PbByteBuffer.putShort(pbMyTradeAccountData, offset,
                    (short) nnodeIdLength);
            offset += 2;
            PbByteBuffer.putBytes(pbMyTradeAccountData, offset, nodeId, 0,
                    nnodeIdLength);
            offset += nnodeIdLength;
        }
        // Writes offset bytes, which equals bufferSize. A failed write is only logged, and the
        // in-memory list stays as it is.
        PbFileService fileServ = new PbFileService(context);
        try {
            fileServ.saveToFile(TRADE_ACCOUNT_PATH, pbMyTradeAccountData, offset);
            PbLog.d(TAG, "SaveMyTradeAccountData Success!");
        } catch (Exception e) {
            PbLog.e(TAG, "SaveMyTradeAccountData Error!");
        }
    }

    /**
     * Returns -1 when the file cannot be read, leaving the list as it was. Otherwise it appends
     * one PbUser per saved record and returns 0.
     */
    private synchronized int loadAccountData() {
        int nRet = 0;
        PbFileService fileServ = new PbFileService(context);
        int size = fileServ.getFileSize(TRADE_ACCOUNT_PATH);
        int offset = 0;
        // The buffer is one byte larger than the reported file size.
        byte[] content = new byte[size + 1];
        PbLog.d(TAG, "ReadMyTradeAccountData -- size: " + size);
        if (-1 == fileServ.readFile(TRADE_ACCOUNT_PATH, content)) {
            return -1;
        }
        // The count comes first. Each record is then decoded as UTF-8 in the same six-field order
        // that saveAccountData writes.
        short Num = PbByteBuffer.getShort(content, offset);
        offset += 2;
        PbLog.d(TAG, "ReadMyTradeAccountData -- Num: " + Num);

        for (int i = 0; i < Num; i++) {
            short nLength = PbByteBuffer.getShort(content, offset);
            offset += 2;
            byte[] byLoginType = new byte[nLength];
            PbByteBuffer.getBytes(content, offset, byLoginType, 0, nLength);
            String strLoginType = EncodingUtils.getString(byLoginType, "UTF-8");
            offset += nLength;

            short nAccountTypeLength = PbByteBuffer.getShort(content, offset);
            offset += 2;
            byte[] byAccountType = new byte[nAccountTypeLength];
            PbByteBuffer.getBytes(content, offset, byAccountType, 0,
                    nAccountTypeLength);
            String strAccountType = EncodingUtils.getString(byAccountType,
                    "UTF-8");
            offset += nAccountTypeLength;

            short nAccountLength = PbByteBuffer.getShort(content, offset);
            offset += 2;
            byte[] byAccount = new byte[nAccountLength];
            PbByteBuffer.getBytes(content, offset, byAccount, 0,
                    nAccountLength);
            String strAccount = EncodingUtils.getString(byAccount,
                    "UTF-8");
            offset += nAccountLength;

            short ntradeServerNameLength = PbByteBuffer.getShort(content, offset);
            offset += 2;
            byte[] bytradeServerName = new byte[ntradeServerNameLength];
            PbByteBuffer.getBytes(content, offset, bytradeServerName, 0,
                    ntradeServerNameLength);
            String strtradeServerName = EncodingUtils.getString(bytradeServerName,
                    "UTF-8");
            offset += ntradeServerNameLength;

            short ntradeServerIPLength = PbByteBuffer.getShort(content, offset);
            offset += 2;
            byte[] bytradeServerIP = new byte[ntradeServerIPLength];
            PbByteBuffer.getBytes(content, offset, bytradeServerIP, 0,
                    ntradeServerIPLength);
            String strtradeServerIP = EncodingUtils.getString(bytradeServerIP,
                    "UTF-8");
            offset += ntradeServerIPLength;

            short nnodeIdLength = PbByteBuffer.getShort(content, offset);
            offset += 2;
            byte[] bynodeId = new byte[nnodeIdLength];
            PbByteBuffer.getBytes(content, offset, bynodeId, 0,
                    nnodeIdLength);
            String strnodeId = EncodingUtils.getString(bynodeId,
                    "UTF-8");
            offset += nnodeIdLength;

            // The arguments follow the same constructor order that AddToMyTradeAccount uses.
            PbUser tradeAccount = new PbUser(strLoginType, strAccountType,
                    strAccount, strtradeServerName,
                    strtradeServerIP,
                    strnodeId);
            tradeAccounts.add(tradeAccount);

        }
        return nRet;
    }

}
