/*
 * Acts as an attribute range program for the scoring model attribute, with the event environment
 * variable choosing its mode. On an "attribute choices" event it publishes the allowed values as a
 * global environment variable of braced entries and returns 0. On any other event it clears that
 * variable and checks the ATTRVALUE environment value against the same allowed set, returning 1
 * when the value is not in it. The choice string and the valid set are built side by side, so a
 * value added to one must be added to the other.
 */
package jpo.CfgDictionaryMdl;

import com.dassault_systemes.vplm.config.appservices.interfaces.ConfigTrace;
import com.matrixone.apps.domain.util.MqlUtil;

import java.util.HashSet;

import matrix.db.Context;

/**
 * Attribute range jpo for the backlog scoring model attribute
 */
public class BacklogScoringModelRange_mxJPO {

    // Class Variables
    /*************************************************************************/

    private static final long   serialVersionUID                    = 5500688368518202714L;	
    
    // Tracing variable
    private final String        CFGMDLSCORINGMODELRANGEJPO    = "CFGMDLSCORINGMODELRANGEJPO";
  

	/**
	 * Each constant's name, as given by the enum's toString, is the exact text offered as a
	 * choice.
	 */
	private enum ScoringModel {
		ScoringModel_RICE,
		ScoringModel_ValueEffort,
		none
	}
	
    /*************************************************************************/
    // Constructor 
    /*************************************************************************/
    public BacklogScoringModelRange_mxJPO (Context context, String[] args) throws Exception{
    }
    
    
    public int mxMain(Context context, String[] args) throws Exception
    {
        ConfigTrace.TraceIn(CFGMDLSCORINGMODELRANGEJPO, "mxMain");
        
    	// Used to check presence of user-entered value in available choices.
        HashSet validValues = new HashSet();
        // The three appends give "{ScoringModel_RICE}{ScoringModel_ValueEffort}{none}", one braced
        // entry per allowed value.
        StringBuffer choiceBuffer = new StringBuffer("{" + ScoringModel.ScoringModel_RICE + "}");
        validValues.add("ScoringModel_RICE");
        
        choiceBuffer.append("{" + ScoringModel.ScoringModel_ValueEffort + "}");
        validValues.add("ScoringModel_ValueEffort");

        choiceBuffer.append("{" + ScoringModel.none + "}");
        validValues.add("none");
        
        String choices = choiceBuffer.toString();

        ConfigTrace.Trace(CFGMDLSCORINGMODELRANGEJPO, "BACKLOGSCORINGMODELRANGE " + choices );
        
        
        String event = MqlUtil.mqlCommand(context, "get env $1", true, new String[]{"EVENT"});
        ConfigTrace.Trace(CFGMDLSCORINGMODELRANGEJPO, "BACKLOGSCORINGMODELRANGE range event " + event);
        ConfigTrace.Trace(CFGMDLSCORINGMODELRANGEJPO, "BACKLOGSCORINGMODELRANGE get args... " + MqlUtil.mqlCommand(context, "get env $1", true, new String[]{"0"}));

        String progName = "BACKLOGSCORINGMODELRANGE";
        
        ConfigTrace.Trace(CFGMDLSCORINGMODELRANGEJPO, "BACKLOGSCORINGMODELRANGE progName " + progName);

        // The event name is matched ignoring case, while the value check below is case-sensitive.
        if ((event.equalsIgnoreCase("attribute choices"))) {
            
            // Set global variable BACKLOGSCORINGMODELRANGE to the available choices.
            MqlUtil.mqlCommand(context, "set env global $1 $2", true, new String[]{ progName, choices });
            
            ConfigTrace.TraceOut(CFGMDLSCORINGMODELRANGEJPO);
            return (0);
        } else {
            // Unset global variable.
            MqlUtil.mqlCommand(context, "unset env global $1", true, new String[]{progName});
            
            // The candidate value arrives through the environment, not through the args array.
            String newValue = MqlUtil.mqlCommand(context, "get env $1", true, new String[]{"ATTRVALUE"});
            
            ConfigTrace.Trace(CFGMDLSCORINGMODELRANGEJPO, "BACKLOGSCORINGMODELRANGE newValue " + newValue);

            // HashSet.contains needs an exact match, so "ScoringModel_RICE" is accepted but
            // "scoringmodel_rice" makes this return 1.
            if (!(validValues.contains(newValue))) {
                ConfigTrace.Trace(CFGMDLSCORINGMODELRANGEJPO, "BACKLOGSCORINGMODELRANGE return 1 " );         
                return (1);
            } else {
            	ConfigTrace.Trace(CFGMDLSCORINGMODELRANGEJPO, "BACKLOGSCORINGMODELRANGE return 0 " );
				return (0);
			}
        }
    }
}
