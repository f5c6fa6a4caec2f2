package com.galrero.pbmobile.stockdetail;

/**
 * One news headline of a detail screen's news list: its id (used to open the article), title
 * and publishing time as the news server sends them.
 */
public class PbNews
{
    /**
     * Public fields with getters. PbHttpUtil fills them through the setters and sets Type
     * directly, as Type has no setter.
     */
    public String NewsID;
    public String Title;
    public String PubTime;
    /** News type (1 or 2 sorts the news into the two tabs of the news section). */
    public int Type;

    public String getNewsID()
    {
        return NewsID;
    }

    public void setNewsID(String newsID)
    {
        NewsID = newsID;
    }

    public String getTitle()
    {
        return Title;
    }

    public void setTitle(String title)
    {
        Title = title;
    }

    public String getPubTime()
    {
        return PubTime;
    }

    public void setPubTime(String pubTime)
    {
        PubTime = pubTime;
    }
}
