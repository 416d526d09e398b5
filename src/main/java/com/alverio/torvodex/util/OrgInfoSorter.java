/*
 * Sorts organization entries in place with a three-level comparator: auth, then type, then the
 * pinyin form of the name. Exceptions from the sort are caught and printed, so the list may be
 * left partly reordered.
 */
package com.alverio.torvodex.util;

import com.torvodex.umtv.simplexmpp.db.account.OrgInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OrgInfoSorter {


    public static void sortOrgInfos(List<OrgInfo> orgsInfos){
        Comparator comp = new OrgInfoComparator(); 
        try{
        	Collections.sort(orgsInfos,comp); //可能会有list异常exception
        } catch (Exception e) {
			e.printStackTrace();
		}
        
    }
    

    static class OrgInfoComparator implements Comparator{

        @Override
        public int compare(Object arg0, Object arg1) {
            OrgInfo orgInfo1 =(OrgInfo)arg0;
            OrgInfo orgInfo2=(OrgInfo)arg1;
            return compareOrgInfo(orgInfo1, orgInfo2);
        }
        
        public int compareOrgInfo(OrgInfo orgInfo1 ,OrgInfo orgInfo2){
        	int compareValue = 0;
        	int auth1 = orgInfo1.getAuth();
        	int auth2 = orgInfo2.getAuth();
        	// Auth decides only when exactly one entry has auth 2; then the larger auth value
        	// sorts first, so auth 2 comes before auth 0 but after auth 5.
        	if(auth1==auth2&&orgInfo1.getAuth()==2&&orgInfo2.getAuth()==2||orgInfo1.getAuth() !=2&&orgInfo2.getAuth() !=2){
        		compareValue = 0;
        	}else{
        		compareValue = orgInfo1.getAuth()>orgInfo2.getAuth()?-1:1;
        	}
        	if(compareValue == 0){
            	// Ties fall through to ascending type, then to a string comparison of the names'
            	// pinyin.
            	compareValue = orgInfo1.getType() == orgInfo2.getType() ? 0 :(orgInfo1.getType()<orgInfo2.getType()?-1:1);
            	
            	if(compareValue == 0){
            		compareValue = CommonUtils.getPinyinWithMode(orgInfo1.getName(), "0", 0).compareTo(
            				CommonUtils.getPinyinWithMode(orgInfo2.getName(),"0",0));
            	}
        	}
            return compareValue;                    
        }
        
    }
    
}
