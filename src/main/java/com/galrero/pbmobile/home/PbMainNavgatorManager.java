/*
 * Holds one process-wide list of bottom navigation models and picks one by level. Callers fill the
 * public list after getInstance creates it. Lookup then scans the list in order and falls back to
 * its first entry.
 */
package com.galrero.pbmobile.home;

import java.util.ArrayList;

/**
 * 管理各个级别的底部模具的数据
 *
 */
public class PbMainNavgatorManager
{
    public ArrayList<PbMainNavigatorModel> mNavigatorModelList = null;

    private static PbMainNavgatorManager m_Instance = null;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public synchronized static PbMainNavgatorManager getInstance()
    {
        if(m_Instance == null)
        {
            m_Instance = new PbMainNavgatorManager();
        }
        return m_Instance;
    }

    private PbMainNavgatorManager()
    {
        mNavigatorModelList = new ArrayList<>();
    }

    /**
     * 获取配置的底部模具的model
     * @param level  底部菜单的级别
     * @return 返回一个导航底部模具的model
     */
    public PbMainNavigatorModel getNavigatorModelByLevel(int level)
    {
        PbMainNavigatorModel navigatorModel = null;

        for(int i = 0; i < mNavigatorModelList.size(); i++)
        {
            if(level == mNavigatorModelList.get(i).mLevel)
            {
                navigatorModel = mNavigatorModelList.get(i);
                break;
            }
        }

        // An unmatched level falls back to the first model. For example, level 3 with models at
        // levels 0 and 1 yields the level-0 model. Null comes back only when the list is empty.
        if(navigatorModel == null && mNavigatorModelList.size() > 0)
        {
            navigatorModel = mNavigatorModelList.get(0);
        }

        return navigatorModel;
    }
}
