package com.galtenor.kxqp.splash.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One slot of a parallel round: the units that compete as one entry (all with the same array
 * index) and that index, which starts at 1.
 */
public class ParallelArrayBean<B> {
    private List<B> beanList = new ArrayList<>();
    private int arrayIndex;

    public List<B> getBeanList() {
        return beanList;
    }

    public void setBeanList(List<B> beanList) {
        this.beanList = beanList;
    }

    public int getArrayIndex() {
        return arrayIndex;
    }

    public void setArrayIndex(int arrayIndex) {
        this.arrayIndex = arrayIndex;
    }

    @Override
    public String toString() {
        return "ParallelArrayBean{arrayIndex=" + arrayIndex + ", beanList=" + beanList + "}";
    }
}
