/*
 * Fails a task with a games-specific status built from a numeric code, or fails it with a fixed
 * status when given a SecurityException. applyStatusToTask turns the code into a Status and maps
 * the value from l2() through a fixed table, where 1 becomes 8, most listed values land in
 * 26502–26704, and unlisted values are kept. It then either rebuilds the Status with the new code
 * or keeps the original, and sets the result as the task's exception.
 */
package app.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class ApiErrorMapper {
    // Translates a common status code into its games-specific code before failing the task.
    public static void applyStatusToTask(TaskCompletionSource taskCompletionSource, int statusCode) {
        // The switch and both checks below read status.l2(), not statusCode directly, so the table
        // applies to whatever StatusCodes.toStatus produces for the input.
        Status status = StatusCodes.toStatus(statusCode);

        int mappedCode;
        // Entries go block by block with a fixed offset inside each block. For example, 1000–1006
        // become 26530–26536 and 6500–6507 become 26590–26597. The table is not one formula,
        // though: 9006 maps to 26625 and 9016 to 26630, so each new value must be added as its own
        // case.
        switch (status.l2()) {
            // 1 is the only entry that maps to a small code, 8, rather than into the 265xx–267xx
            // range.
            case 1:
                mappedCode = 8;
                break;
            case 2:
                mappedCode = 26502;
                break;
            case 3:
                mappedCode = 26503;
                break;
            case 4:
                mappedCode = 26504;
                break;
            case 5:
                mappedCode = 26505;
                break;
            case 6:
                mappedCode = 26506;
                break;
            case 7:
                mappedCode = 26507;
                break;
            case 8:
                mappedCode = 26508;
                break;
            case 9:
                mappedCode = 26509;
                break;
            case 500:
                mappedCode = 26520;
                break;
            case 1000:
                mappedCode = 26530;
                break;
            case 1001:
                mappedCode = 26531;
                break;
            case 1002:
                mappedCode = 26532;
                break;
            case 1003:
                mappedCode = 26533;
                break;
            case 1004:
                mappedCode = 26534;
                break;
            case 1005:
                mappedCode = 26535;
                break;
            case 1006:
                mappedCode = 26536;
                break;
            case 1500:
                mappedCode = 26540;
                break;
            case 1501:
                mappedCode = 26541;
                break;
            case 2000:
                mappedCode = 26550;
                break;
            case 2001:
                mappedCode = 26551;
                break;
            case 2002:
                mappedCode = 26552;
                break;
            case 3000:
                mappedCode = 26560;
                break;
            case 3001:
                mappedCode = 26561;
                break;
            case 3002:
                mappedCode = 26562;
                break;
            case 3003:
                mappedCode = 26563;
                break;
            case 4000:
                mappedCode = 26570;
                break;
            case 4001:
                mappedCode = 26571;
                break;
            case 4002:
                mappedCode = 26572;
                break;
            case 4003:
                mappedCode = 26573;
                break;
            case 4004:
                mappedCode = 26574;
                break;
            case 4005:
                mappedCode = 26575;
                break;
            case 4006:
                mappedCode = 26576;
                break;
            case 6000:
                mappedCode = 26580;
                break;
            case 6001:
                mappedCode = 26581;
                break;
            case 6002:
                mappedCode = 26582;
                break;
            case 6003:
                mappedCode = 26583;
                break;
            case 6004:
                mappedCode = 26584;
                break;
            case 6500:
                mappedCode = 26590;
                break;
            case 6501:
                mappedCode = 26591;
                break;
            case 6502:
                mappedCode = 26592;
                break;
            case 6503:
                mappedCode = 26593;
                break;
            case 6504:
                mappedCode = 26594;
                break;
            case 6505:
                mappedCode = 26595;
                break;
            case 6506:
                mappedCode = 26596;
                break;
            case 6507:
                mappedCode = 26597;
                break;
            case 7000:
                mappedCode = 26600;
                break;
            case 7001:
                mappedCode = 26601;
                break;
            case 7002:
                mappedCode = 26602;
                break;
            case 7003:
                mappedCode = 26603;
                break;
            case 7004:
                mappedCode = 26604;
                break;
            case 7005:
                mappedCode = 26605;
                break;
            case 7006:
                mappedCode = 26606;
                break;
            case 7007:
                mappedCode = 26607;
                break;
            case 8000:
                mappedCode = 26610;
                break;
            case 8001:
                mappedCode = 26611;
                break;
            case 8002:
                mappedCode = 26612;
                break;
            case 8003:
                mappedCode = 26613;
                break;
            case 9000:
                mappedCode = 26620;
                break;
            case 9001:
                mappedCode = 26621;
                break;
            case 9002:
                mappedCode = 26622;
                break;
            case 9003:
                mappedCode = 26623;
                break;
            case 9004:
                mappedCode = 26624;
                break;
            case 9006:
                mappedCode = 26625;
                break;
            case 9009:
                mappedCode = 26626;
                break;
            case 9010:
                mappedCode = 26627;
                break;
            case 9011:
                mappedCode = 26628;
                break;
            case 9012:
                mappedCode = 26629;
                break;
            case 9016:
                mappedCode = 26630;
                break;
            case 9017:
                mappedCode = 26631;
                break;
            case 9018:
                mappedCode = 26632;
                break;
            case 9200:
                mappedCode = 26650;
                break;
            case 9202:
                mappedCode = 26652;
                break;
            case 10000:
                mappedCode = 26700;
                break;
            case 10001:
                mappedCode = 26701;
                break;
            case 10002:
                mappedCode = 26702;
                break;
            case 10003:
                mappedCode = 26703;
                break;
            case 10004:
                mappedCode = 26704;
                break;
            default:
                // Unlisted values map to themselves, which makes the mappedCode != l2() test below
                // false, so the status from toStatus is used unchanged.
                mappedCode = status.l2();
                break;
        }

        // Only mapped values are rebuilt. When StatusCodes.toStatusString of the value equals
        // status.m2(), a fresh status comes from Statuses.statusWith with the new code and k2().
        // Otherwise m2() and k2() are kept and only the code may change.
        if (mappedCode != status.l2()) {
            if (StatusCodes.toStatusString(status.l2()).equals(status.m2())) {
                status = Statuses.statusWith(mappedCode, status.k2());
            } else {
                // For values 2 to 8 the whole original status is kept even though a mapped code
                // exists. For example, value 3 whose m2() differs from its toStatusString keeps
                // code 3, while value 1000 in the same case becomes a new Status with code 26530,
                // and value 1 becomes a new Status with code 8.
                switch (status.l2()) {
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 10:
                        break;
                    default:
                        status = new Status(mappedCode, status.m2(), status.k2());
                }
            }
        }

        // The final status goes through b_2.a, and the result is set with setException. Per the
        // Tasks library, setException throws if the task has already completed, so the caller must
        // pass a task that is still pending.
        taskCompletionSource.setException(com.google.android.gms.common.internal.b_2.a(status));
    }

    /**
     * Unlike applyStatusToTask, this accepts a null source and an already completed task, because
     * trySetException returns false instead of throwing. The status comes from
     * Statuses.statusFor(4) and is wrapped in an ApiException.
     */
    public static void setSecurityFailure(TaskCompletionSource completionSource, SecurityException e) {
        if (completionSource != null) {
            completionSource.trySetException(new ApiException(Statuses.statusFor(4)));
        }
    }
}
