package jpo.CfgDictionaryMdl;

import com.dassault_systemes.enovia.configuration.modeler.ConfigurationGovernanceCommon;
import com.dassault_systemes.enovia.configuration.modeler.EffectivityService;
import com.dassault_systemes.enovia.governance.modeler.GovernanceModelerCommon;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.FrameworkException;

import matrix.db.Context;

/**
 * The <code>ConfigurationMdlCommon</code> class contains implementation code
 * for ConfigurationMdlCommon business interface.
 *
 */
public class ConfigurationMdlCommonBase_mxJPO extends ConfigurationGovernanceCommon {

    public ConfigurationMdlCommonBase_mxJPO()
        throws Exception
    {
    }

    /**
     * The constructor
     * @param context the eMatrix <code>Context</code> object
     * @param args args[0] (optional) holds the object id
     * @throws Exception if the operation fails
     */
    public ConfigurationMdlCommonBase_mxJPO(Context context, String[] args) throws Exception {
        // The object id in args[0] is optional; without it the instance is left unbound.
        super();
        if (args != null && args.length > 0) {
            this.setId(args[0]);
        }
    }

    /**
     * This method is used on revise of configurable objects 
     *
     * @param context the eMatrix <code>Context</code> object
     * @param args args[0] holds the object id
     * @return 0 if the object is revisionable and has no configuration context
     * @throws FrameworkException otherwise, or if the operation fails
     */
	public int checkConfigurableObjectOnRevise(Context context, String[] args) throws FrameworkException {
        String objectId     = args[0];
        // Starts at 1 so any object that fails either condition throws.
        int iReturnValue = 1;
        try {

			// ------- check for configurable object ------
			GovernanceModelerCommon domCommon = new GovernanceModelerCommon();
			domCommon.setId(objectId);

			// Revise is allowed only when the object is revisionable and its physical id has no
			// configuration context; one with a context is refused.
			if (domCommon.isRevisionable(context) && !EffectivityService.hasConfigurationContext(context,
					domCommon.getInfo(context, "physicalid"), null)) {
				iReturnValue = 0;
			}

			if (iReturnValue == 1) {
				throw new FrameworkException(EnoviaResourceBundle.getProperty(context, "CfgDictionaryMdlStringResource",
						context.getLocale(), "CfgDictionaryMdl.Error.UnableToReviseConfigurableObject"));
			}

        } catch (Exception e) {
            // The localized refusal thrown above is caught here and re-thrown as a new
            // FrameworkException with the same message.
            throw new FrameworkException(e.getMessage());
        }
        return iReturnValue;
    }

}
