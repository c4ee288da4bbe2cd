/*
 * Coordinates three local tables that hold one user's materials: all items, items placed in
 * groups, and group names with their display indices. Each method opens the DAOs it needs, works
 * under the userId given at construction, and closes them before returning, so no DAO outlives a
 * call. findAll rebuilds the grouped view with the 全部 bucket first and the groups after it. The
 * write methods keep the tables in step: deleting a group also drops its items from the grouped
 * table and renumbers the remaining groups.
 */
package com.welrodor.xmaterial.myMT.biz;

import android.content.Context;

import com.welrodor.xmaterial.myMT.dao.AllMTDAO;
import com.welrodor.xmaterial.myMT.dao.MTGroupDAO;
import com.welrodor.xmaterial.myMT.dao.MyMTDAO;
import com.welrodor.xmaterial.myMT.model.MTGroup;
import com.welrodor.xmaterial.myMT.model.MyMT;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MyMTOperation {

    private Context context;
    private String userId;

    public MyMTOperation(Context context, String userId) {
        this.context = context;
        this.userId = userId;
    }

    /**
     * Each item is written to both the all-items table and the grouped table, so an item that
     * carries a group name shows in 全部 and in that group.
     */
    public void addMT(List<MyMT> myMTs) {
        AllMTDAO allMTDAO = new AllMTDAO(context);
        MyMTDAO myMTDAO = new MyMTDAO(context);
        for (MyMT myMT : myMTs) {
            allMTDAO.insert(myMT, userId);
            myMTDAO.insert(myMT, userId);
        }
        myMTDAO.close();
        allMTDAO.close();
    }

    /**
     * An item whose group is empty or 全部 lives only in the all-items table, so its status is saved
     * there; any other group name goes to the grouped table.
     */
    public void setUploadStatus(MyMT myMT) {
        String groupName = myMT.getGroupName();
        if ("".equals(groupName) | "全部".equals(groupName)) {
            AllMTDAO allMTDAO = new AllMTDAO(context);
            allMTDAO.insert(myMT, userId);
            allMTDAO.close();
        } else {
            MyMTDAO myMTDAO = new MyMTDAO(context);
            myMTDAO.insert(myMT, userId);
            myMTDAO.close();
        }
    }

    public void setUploadStatusSuccess(MyMT myMT) {
        // "1" marks a finished upload and "0" a failed one; both then save the record through
        // setUploadStatus.
        myMT.setUpLoad("1");
        setUploadStatus(myMT);
    }

    public void setUploadStatusFail(MyMT myMT) {
        myMT.setUpLoad("0");
        setUploadStatus(myMT);
    }

    /**
     * A name already present for this user is ignored. Otherwise the new group takes the next
     * index: with three groups at 0..2 it gets 3, and it gets 0 when findAll returns null.
     */
    public void createNewGroup(String name) {
        MTGroupDAO mtGroupDAO = new MTGroupDAO(context);
        List<MTGroup> mtGroups = mtGroupDAO.findAll(userId);
        boolean exist = false;
        if (mtGroups != null) {
            for (MTGroup mtGroup : mtGroups) {
                if (name.equals(mtGroup.getName())) {
                    exist = true;
                    break;
                }
            }
        }
        if (!exist) {
            MTGroup mtGroup = new MTGroup();
            mtGroup.setName(name);
            if (mtGroups == null) {
                mtGroup.setIndex(0);
            } else {
                mtGroup.setIndex(mtGroups.size());
            }
            mtGroupDAO.insert(mtGroup, userId);
        }
        mtGroupDAO.close();
    }

    public void deleteGroup(String name) {
        // 全部 and the empty name are not real groups, so they are never deleted.
        if (name != null && !("全部".equals(name)  | "".equals(name))) {
            MTGroupDAO mtGroupDAO = new MTGroupDAO(context);
            mtGroupDAO.deleteByName(name, userId);

            // findAll lists groups by descending index, so giving entry i the index size-i-1
            // renumbers them to 0..n-1 in the same order. For example, deleting index 1 from 0,1,2
            // leaves [2,0], which becomes [1,0].
            List<MTGroup> groupList = mtGroupDAO.findAll(userId);

            if (groupList != null) {
                // 重排序
                for(int i= 0;i<groupList.size();i++) {
                    groupList.get(i).setIndex(groupList.size()-i-1);
                    mtGroupDAO.insert(groupList.get(i), userId);
                }
            }

            mtGroupDAO.close();
            MyMTDAO myMTDAO = new MyMTDAO(context);
            // Items of the deleted group are removed from the grouped table only, so they stay in
            // the all-items table.
            myMTDAO.deleteByGroupName(name, userId);
            myMTDAO.close();
        }
    }

    public void deleteMT(List<MyMT> myMTs) {
        if (myMTs != null && myMTs.size() != 0) {
            AllMTDAO allMTDAO = new AllMTDAO(context);
            MyMTDAO myMTDAO = new MyMTDAO(context);
            for (MyMT myMT : myMTs) {
                allMTDAO.deleteByFileNameAndUserID(myMT.getFileName(), userId);
                myMTDAO.deleteByFileNameAndUserID(myMT.getFileName(), userId);
            }
            myMTDAO.close();
            allMTDAO.close();
        }
    }

    public void removeMTInGroup(List<MyMT> myMTs) {
        // Only the group membership rows are removed; the items remain in the all-items table.
        if (myMTs != null && myMTs.size() != 0) {
            MyMTDAO myMTDAO = new MyMTDAO(context);
            for (MyMT myMT : myMTs) {
                myMTDAO.deleteInGroupByFileNameAndUserID(
                        myMT.getGroupName(), myMT.getFileName(), userId);
            }
            myMTDAO.close();
        }
    }

    public Map<String, List> findAll() {
        AllMTDAO allMTDAO = new AllMTDAO(context);
        MyMTDAO myMTDAO = new MyMTDAO(context);
        MTGroupDAO mtGroupDAO = new MTGroupDAO(context);

        List<MTGroup> mtGroups = mtGroupDAO.findAll(userId);

        Map<String, List> mTMap = new LinkedHashMap<>();
        // allMTs存放全部的mt
        List<MyMT> allMTs = allMTDAO.findAllByUserId(userId);
        mTMap.put("全部", allMTs);

        // 放入分组
        if (mtGroups != null) {
            for (int i = 0; i < mtGroups.size(); i++ ) {
                // Groups arrive in descending index order, so reading from the end inserts them by
                // ascending index, and the LinkedHashMap keeps that order after 全部.
                MTGroup mtGroup = mtGroups.get(mtGroups.size() - i - 1);
                List<MyMT> myMTs = new ArrayList<>();
                mTMap.put(mtGroup.getName(), myMTs);
            }
        }

        // 按照分组放入mt
        List<MyMT> myMTs = myMTDAO.findAllByUserId(userId);

        if (myMTs != null) {
            for (MyMT myMT : myMTs) {
                String group = myMT.getGroupName();
                if (!"".equals(group)) {
                    // 去分组中寻找对应的map
                    List groupList = mTMap.get(group);
                    if (groupList != null) {
                        groupList.add(myMT);
                    } else {
                        // 没找到，可能分组信息被删除
                        myMTDAO.deleteByGroupName(group, userId);
                    }
                }
            }
        }

        mtGroupDAO.close();
        myMTDAO.close();
        allMTDAO.close();

        return mTMap;
    }

    public List<MyMT> findAllMT() {
        AllMTDAO allMTDAO = new AllMTDAO(context);
        // Unlike the other lookups here, this call takes no userId.
        List<MyMT> list = allMTDAO.findAll();
        allMTDAO.close();
        return list;
    }

    public void moveMT(List<MyMT> myMTs, String move2Group) {
        // Moving to 全部 or an empty name does nothing; any other target writes the items again
        // through addMT.
        if (!("全部".equals(move2Group) | "".equals(move2Group))) {
            addMT(myMTs);
        }
    }
}
