/*
 * Maps an integer operation ID to the VerifyConstants check types that the operation covers. The
 * class has only a private constructor and holds this single static lookup.
 */
package com.syneto.tradeinservice;

import com.syneto.helpermodule.constants.VerifyConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

final class TradeInUtils {

    private TradeInUtils() {
    }

    // TODO Maybe implement an interface/abstract class that scans can extend/implement and the code below could be made dynamic
    static ArrayList<VerifyConstants.CheckType> getVerifyCheckTypes(int operationID) {
        // Each case builds a new mutable ArrayList, so a caller may add or remove entries without
        // affecting later calls. 1016 is the only ID that yields more than one type, returning
        // four account checks in a fixed order.
        switch (operationID){
            case 1013: //google
                return  new ArrayList<>(Collections.singletonList(VerifyConstants.CheckType.GOOGLE_PROTECTION));
            case 1012: //sim
                return  new ArrayList<>(Collections.singletonList(VerifyConstants.CheckType.SIM_CARD));
            case 1011: //mem
                return  new ArrayList<>(Collections.singletonList(VerifyConstants.CheckType.MEMORY_CARD));
            case 1010: //sclock
                return  new ArrayList<>(Collections.singletonList(VerifyConstants.CheckType.SECURITY_LOCK));
            case 1022: // esim
                return  new ArrayList<>(Collections.singletonList(VerifyConstants.CheckType.ESIM));
            case 1015: //stolen
                return  new ArrayList<>(Collections.singletonList(VerifyConstants.CheckType.STOLEN_CHECK));
            case 1014: // find my
                return  new ArrayList<>(Collections.singletonList(VerifyConstants.CheckType.FIND_MY));
            case 1020: //genuine
                return  new ArrayList<>(Collections.singletonList(VerifyConstants.CheckType.GENUINENESS));
            case 1016: //accounts
                return  new ArrayList<>(Arrays.asList(VerifyConstants.CheckType.XIAOMI_ACCOUNT,
                        VerifyConstants.CheckType.GOOGLE_ACCOUNT, VerifyConstants.CheckType.SAMSUNG_ACCOUNT, VerifyConstants.CheckType.HUAWEI_ACCOUNT));
            // Any ID not listed, including 0 or a negative value, yields null rather than an empty
            // list, so callers must check for null before iterating.
            default:
                // TODO Unknown operation id, maybe throw exception
                return null;
        }
    }
}
