/*
 * Holds the radio state machine as a process-wide singleton and answers which radio interface a
 * call should use. Events reach the state context through processEvent. getCallDetails runs a
 * callee through the dial plan for the account's domain, marks emergency numbers, and asks the
 * state for the matching interface. clean and cleanRadioStateMngr drop the singleton, so the next
 * getInstance builds a fresh state from the context it is given.
 */
package com.talvono.rpm;

import android.content.Context;

import com.talvono.csi.rpm.RpmAddress;
import com.talvono.csi.rpm.RpmRadioInterface;
import com.talvono.logutil.D2Log;
import com.talvono.rpm.dialplans.DialPlan;
import com.talvono.rpm.dialplans.DialPlanFactory;
import com.talvono.rpm.fsm.RadioState;
import com.talvono.rpm.model.Event;

import java.util.Observable;

public final class RadioPolicyManager extends Observable
{
    private static final String TAG = RadioPolicyManager.class.getSimpleName();

    private static RadioPolicyManager mRadioStateMngr = null;   

    private RadioState.RadioStateContext mRadioState;

    /**
     * Synchronized so that concurrent first calls create a single instance. The context matters
     * only on the first call after creation or a clean.
     */
    public static synchronized RadioPolicyManager getInstance(Context context)
    {
        if (mRadioStateMngr == null)
            mRadioStateMngr = new RadioPolicyManager(context);

        return mRadioStateMngr;
    }
    
    public void clean()
    {
        // Clears the static reference only; this object stays usable by anyone still holding it.
        mRadioStateMngr = null;
    }
    
    public static void cleanRadioStateMngr()
    {
        mRadioStateMngr = null;
    }

    private RadioPolicyManager(Context context)
    {
        mRadioState = new RadioState.RadioStateContext(context);
    }

    public RpmRadioInterface getRecommendedRadioByFeature(int usage)
    {
        return mRadioState.getRadioInterfaceByFeature(usage);
    }
    
    public String getRadioStateName()
    {
        return mRadioState.getStateName(); 
    }

    public RadioState getRadioState()
    {
        return mRadioState.getCurrentState();
    }

    public int processEvent(Event event)
    {
        mRadioState.processEvent(event);
        // Returns 0 however the state machine handles the event.
        return 0;
    }

    public RpmAddress getCallDetails(String callee)
    {
        // feature 1 for a regular address, 3 for an emergency address
        int usage = 1;
        DialPlan dp = DialPlanFactory.getDialplan(mRadioState.mAccountDomain,
                mRadioState.mForceUseOfSipUri);
        if (dp != null)
        {
            // The comparable form is tested against the emergency list; both forms go into the
            // returned address.
            String compare = dp.addressToComparable(callee);
            String phone = dp.addressToNetwork(callee);

            // Uses exact string equality and stops at the first match. An empty list leaves usage
            // at 1.
            for (String emergencyNumner : RpmService.mEmergencyList)
            {
                if (emergencyNumner.equals(compare))
                {
                    usage = 3;
                    break;
                }
            }
            final RpmRadioInterface recommendedRadio = getRecommendedRadioByFeature(usage);

            RpmAddress rpmAddress = new RpmAddress(phone, compare, usage, recommendedRadio);

            return rpmAddress;

        }
        else
        {
            D2Log.e(TAG, "Dial plan is null");
        }
        
        // Reached only when no dial plan exists for the domain and SIP-URI flag.
        return null;
    }

    public String getCompareAddress(String user)
    {
        // Same dial-plan lookup as getCallDetails, but it returns only the comparable form, or
        // null when there is no plan.
        DialPlan dp = DialPlanFactory.getDialplan(mRadioState.mAccountDomain,
                mRadioState.mForceUseOfSipUri);
        if (dp != null)
        {
            String compare = dp.addressToComparable(user);
            return compare;
        }
        else
        {
            D2Log.e(TAG, "Dial plan is null");
        }
        
        return null;
    }

}
