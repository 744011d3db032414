/*
 * Wraps a drug lookup result: the query string and a list of nested DrugInfo entries, each
 * carrying only a name.
 */
package com.valdenia.family.bean;

import java.util.ArrayList;

public class DrugInfoList {

    public String query;
    public ArrayList<DrugInfo> result;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }


    public ArrayList<DrugInfo> getResult() {
        return result;
    }

    public void setResult(ArrayList<DrugInfo> result) {
        this.result = result;
    }

    public static class DrugInfo {
        /**
         * Package-private field, so code outside this package must go through getName and setName.
         */
        String name;
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
