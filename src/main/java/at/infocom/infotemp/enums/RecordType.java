/*
 * Maps record kinds to short text prefixes and to menu string resources, looking up either from a
 * kind or from an abbreviation. WORK is the fallback in both lookups: it takes any abbreviation
 * that matches no other prefix and, in getResourceId, any kind not listed, including null.
 */
package at.infocom.infotemp.enums;

import at.infocom.infotemp.R;

public enum RecordType {

    HOLIDAY("U"),
    ILLNESS("K"),
    OVERTIMES("ZA"),
    UNPAID_HOLIDAY("UF"),
    WORK("");

    private final String prefix;

    private RecordType(String prefix){
        this.prefix = prefix;
    }

    public static int getResourceId(RecordType recordType){
        if(recordType == HOLIDAY){
            return R.string.menu_holiday;
        }else if(recordType == ILLNESS){
            return R.string.menu_illness;
        }else if(recordType == OVERTIMES){
            return R.string.menu_overtimes;
        }else if(recordType == UNPAID_HOLIDAY){
            return R.string.menu_unpaid_holiday;
        }else{
            return R.string.menu_manual_record;
        }
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * Compares case-insensitively against the four non-WORK prefixes in turn, so "za" yields
     * OVERTIMES; a null abbreviation throws NullPointerException.
     */
    public static RecordType getRecordType(String abbreviation){
        if(abbreviation.equalsIgnoreCase(HOLIDAY.getPrefix())){
            return HOLIDAY;
        }else if(abbreviation.equalsIgnoreCase(ILLNESS.getPrefix())){
            return ILLNESS;
        }else if(abbreviation.equalsIgnoreCase(OVERTIMES.getPrefix())){
            return OVERTIMES;
        }else if(abbreviation.equalsIgnoreCase(UNPAID_HOLIDAY.getPrefix())){
            return UNPAID_HOLIDAY;
        }
        return WORK;
    }
}
