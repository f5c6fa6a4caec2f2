/*
 * Serializable record for one contract: identifiers, price and volume scaling fields, trading
 * session start and end times, and optional quote, option and index sub-records. copyData copies
 * another record into this one, and getCodeInfo extracts the key fields into a PbCodeInfo.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

public class PbStockRecord implements Serializable {
    /**
     * Java serialization only recognizes a field named serialVersionUID, so this constant does not
     * set the stream version.
     */
    private static final long SERIAL_VERSION = 1L;

    public short GroupFlag;
    //市场ID
    public short MarketID;
    //產品代碼
    public String ContractID;
    //產品名稱
    public String ContractName;

    public short GroupOffset;
    public short PriceDecimal;
    public int PriceRate;
    public short VolUnit;
    public int Multiplier;
    public String ExchContractID;
    public String GroupCode;
    public String MarketCode;

    public long tickcount;
    public byte TradeFields;
    //保存开始时间
    public short[] Start;
    //保存结束时间
    public short[] End;
    public float fShuiLv;
    //行情
    public PbHQRecord HQRecord;
    //期权
    public PbOptionRecord OptionRecord;
    //指数
    public PbIndexRecord IndexRecord;

    /**
     * Strings start empty rather than null, the time arrays hold four slots each, and the
     * sub-records stay null until copyData fills them.
     */
    public PbStockRecord() {
        super();
        HQRecord = null;
        OptionRecord = null;
        IndexRecord = null;

        ContractID = new String();
        ContractName = new String();
        ExchContractID = new String();
        GroupCode = new String();
        MarketCode = new String();

        Start = new short[4];
        End = new short[4];
        fShuiLv = 0.0f;
    }

    /**
     * String fields are copied only when the source value is non-null, so a null in the source
     * keeps this record's current value.
     */
    public void copyData(PbStockRecord stockRecord) {
        MarketID = stockRecord.MarketID;
        if (stockRecord.ContractID != null)
            ContractID = new String(stockRecord.ContractID);
        if (stockRecord.ContractName != null)
            ContractName = new String(stockRecord.ContractName);
        if (stockRecord.MarketCode != null)
            MarketCode = new String(stockRecord.MarketCode);
        GroupOffset = stockRecord.GroupOffset;
        PriceDecimal = stockRecord.PriceDecimal;
        PriceRate = stockRecord.PriceRate;
        VolUnit = stockRecord.VolUnit;
        Multiplier = stockRecord.Multiplier;
        if (stockRecord.ExchContractID != null)
            ExchContractID = new String(stockRecord.ExchContractID);
        if (stockRecord.GroupCode != null)
            GroupCode = new String(stockRecord.GroupCode);

        tickcount = stockRecord.tickcount;
        TradeFields = stockRecord.TradeFields;
        GroupFlag = stockRecord.GroupFlag;
        // Copies exactly four entries, so both arrays on both records must have at least four
        // slots.
        for (int i = 0; i < 4; i++) {
            Start[i] = stockRecord.Start[i];
            End[i] = stockRecord.End[i];
        }
        fShuiLv = stockRecord.fShuiLv;


        // A sub-record is created only when needed and then filled in place; a null sub-record in
        // the source leaves this record's own sub-record unchanged.
        if (stockRecord.HQRecord != null) {
            if (HQRecord == null)
                HQRecord = new PbHQRecord();

            HQRecord.copyData(stockRecord.HQRecord);
        }

        if (stockRecord.OptionRecord != null) {
            if (OptionRecord == null)
                OptionRecord = new PbOptionRecord();

            OptionRecord.copyData(stockRecord.OptionRecord);
        }

        if (stockRecord.IndexRecord != null) {
            if (IndexRecord == null)
                IndexRecord = new PbIndexRecord();

            IndexRecord.copyData(stockRecord.IndexRecord);
        }
    }

    /**
     * False when record is null or has no quote; otherwise the comparison is delegated to
     * record.HQRecord.isEqual, which receives this record's HQRecord even if that is null.
     */
    public boolean isHQEqual(PbStockRecord record) {
        boolean bRetVal = false;

        if (record != null) {
            if (record.HQRecord == null)
                return false;

            bRetVal = record.HQRecord.isEqual(HQRecord);
        }

        return bRetVal;
    }

    /**
     * The new PbCodeInfo shares the same String references and carries only five fields; quote
     * data is not included.
     */
    public PbCodeInfo getCodeInfo() {
        PbCodeInfo codeInfo = new PbCodeInfo();
        codeInfo.ContractID = ContractID;
        codeInfo.ContractName = ContractName;
        codeInfo.MarketID = MarketID;
        codeInfo.GroupFlag = GroupFlag;
        codeInfo.GroupOffset = GroupOffset;

        return codeInfo;
    }
}
