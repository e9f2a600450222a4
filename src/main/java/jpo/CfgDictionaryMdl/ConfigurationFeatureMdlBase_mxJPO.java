/*
 * Trigger and check programs for Configuration Feature objects and their relationships. Each one
 * takes a Context and a String array of event arguments, and returns 0 to let the action go on, or
 * 1 (or throws) to block it or report a problem. Several methods flag Product Configurations for
 * list price recomputation. They read the Selected Options connections that point at a
 * relationship (the tomid selects), filter those by Product Configuration state and selection
 * status, then call setRecomputeListPriceStatus. Other methods parse event text line by line to
 * detect type or effectivity changes, or guard delete, revise and allocation through governance
 * helpers. Calls share no state beyond the id set by the constructor.
 */
package jpo.CfgDictionaryMdl;

import com.dassault_systemes.enovia.configuration.modeler.ConfigurationFeature;
import com.dassault_systemes.enovia.configuration.modeler.ConfigurationGovernanceCommon;
import com.dassault_systemes.enovia.configuration.modeler.ProductConfiguration;
import com.dassault_systemes.enovia.governance.modeler.AutoPromoteFirstRevision;
import com.dassault_systemes.enovia.governance.modeler.GovernanceModelerCommon;
import com.dassault_systemes.vplm.config.appservices.interfaces.ConfigTrace;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PropertyUtil;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.Relationship;
import matrix.db.RelationshipWithSelect;
import matrix.db.RelationshipWithSelectList;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * The <code>ConfigurationFeatureMdl</code> class contains implementation code
 * for the CfgDictionaryMdl.ConfigurationFeatureMdl business interface.
 *
 */
public class ConfigurationFeatureMdlBase_mxJPO extends ConfigurationFeature {

    /**
     * Logger used only by the effectivity-change trigger, to trace the global RPE flag it checks
     * before doing any work.
     */
    private final XLogger _log= XLoggerFactory.getXLogger(this.getClass());
    /**
     * Trace category passed to every ConfigTrace call in this class, so that allocation and
     * promotion traces are grouped under one name.
     */
    private final String CFGMDLFEATUREJPO= "CFGMDLFEATUREJPO";

    /**
     * No-argument form leaves the object id unset; callers that need one must call setId
     * themselves.
     */
    public ConfigurationFeatureMdlBase_mxJPO()
        throws Exception
    {
    }

    /**
     * The constructor
     * @param context the eMatrix <code>Context</code> object
     * @param args args[0] (optional) holds the object id
     * @throws Exception if the operation fails
     */
    public ConfigurationFeatureMdlBase_mxJPO(Context context, String[] args)
        throws Exception
    {
        // The superclass is built without an id, which is then set from args[0] only when one is
        // supplied.
        super();
        if (args!=null && args.length>0)
        {
            // Binds this instance to the given object so that inherited instance methods act on
            // it.
            setId(args[0]);
        }
    }

     /** Method to invalidate the effectivity expression of the relationship when the
      * Configuration Feature is configurable and connected to a parent.
      * @param context matrix context
      * @param args [0] relationshipId  ConfigurationFeatures
      *             [1] object id of the Configuration Feature
      * @return 0
      * @throws FrameworkException
      */

      public int setEffectivityOnConfigurableCfgFeature(Context context, String[] args)throws Exception{

          // Defaults to 0, so the relationship expression is left untouched when the feature is
          // not configurable or has no parent.
          int result = 0;
          try{
              String strRelId     = args[0];
              String strObjectId = args[1];
              // Two helper instances are bound to the same object id: one answers whether the
              // object is configurable, the other whether a parent connection exists.
              GovernanceModelerCommon  domCommon = new GovernanceModelerCommon();
              domCommon.setId(strObjectId);

              ConfigurationFeature cfgFeatureObj = new ConfigurationFeature();
              cfgFeatureObj.setId(strObjectId);
              boolean isConnectedToAParent = cfgFeatureObj.checkIfParentExist(context);

              // Both conditions must hold; a configurable feature with no parent, or a parented
              // one that is not configurable, keeps its current expression.
              if (domCommon.isConfigurable(context) && isConnectedToAParent) {
                  // Marks the effectivity expression of the given ConfigurationFeatures
                  // relationship with the EFF_INVALID value rather than computing a new one.
                  setRelExpression(context, strRelId, "EFF_INVALID");
                  result =0;
              }
          }
          catch(Exception ex){
              ex.printStackTrace();
              result = 1;
              // Any failure is rethrown with only its message kept, so the trigger stops the
              // action instead of returning a code.
              throw new FrameworkException(ex.getMessage());
          }
          return result;
      }

    /** 
     * Method to check if the Configuration Feature is connected to Configuration Rule
     * @param context              Matrix context
     * @param args        
     *          args[0] String containing the object id of the Configuration Feature
     *          args[9] (optional) Resource key for notification message
     * @return 1 if used in a Configuration Rule, else 0
     * @throws Exception
     */
    public int checkConnectedCfgRule(Context context, String[] args) throws Exception {
        // args[0] is required; a missing element raises ArrayIndexOutOfBoundsException before any
        // query runs.
        String strObjectId = args[0];
        // Index 9 is optional; with fewer arguments the key is null.
        String strMessageKey = args.length > 9 ? args[9] : null;
        // An empty key is treated the same as an absent one, so callers can pass a blank tenth
        // argument and still get the default alert.
        if (isNullOrEmpty(strMessageKey))
        {
            strMessageKey = "CfgDictionaryMdl.Alert.ConfigurationFeatureUsedInRule";
        }
        int result = 0;
        // The governance helper is built directly from the id string, so no instance state of this
        // JPO is used here.
        ConfigurationGovernanceCommon cfgCmn = new ConfigurationGovernanceCommon(strObjectId);
        if (cfgCmn.isUsedInCfgRule(context))
        {
            result = 1;
            // The alert text is looked up in the session language, and the key chosen above picks
            // which message the user sees.
            String errorMessage = EnoviaResourceBundle.getProperty(context,"CfgDictionaryMdlStringResource",new Locale(context.getSession().getLanguage()),strMessageKey);
            // Sends the text as an MQL notice; the method itself returns 1 instead of throwing,
            // leaving the caller to block the action.
            MqlUtil.mqlCommand(context, "notice $1", errorMessage);
        }
        return result;
    }
    
    /**
     * If Product Configuration is connected through a configuration feature using key in value set it's recompute list price status to true.
     * @param context
     * @param args
     * @throws FrameworkException
     */
    public int updateRecomputeListPriceOnPC(Context context, String[] args)
    throws FrameworkException
    {
    	// Stays 0 when the relationship is none of the three watched kinds, or when no eligible
    	// Product Configuration is found.
    	int inRet = 0;
    	
    	//Schema names
    	String strConfigFeature       = PropertyUtil.getSchemaProperty(context,"relationship_ConfigurationFeatures");
    	String strVariesBy             = PropertyUtil.getSchemaProperty(context,"relationship_VariesBy");
    	String strConfigurationOptions = PropertyUtil.getSchemaProperty(context,"relationship_ConfigurationOptions");
    	String strSelectedOptions      = PropertyUtil.getSchemaProperty(context,"relationship_SelectedOptions");
    	String strAttrSelectionStatus   = PropertyUtil.getSchemaProperty(context,"attribute_ConfigurationSelectionStatus");
    	//Declare Select Statements
    	String strKeyInValueSelect       = "tomid["+strSelectedOptions+"].attribute["+PropertyUtil.getSchemaProperty(context,"attribute_KeyInValue")+"]";
    	String strSelectionStatusSelect  = "tomid["+strSelectedOptions+"].attribute["+strAttrSelectionStatus+"]";
    	String strPCIdSelect             = "tomid["+strSelectedOptions+"].from.physicalid";
    	String strPCStateSelect          = "tomid["+strSelectedOptions+"].from.current";
    	try
    	{
    		String strRelId = args[0];

    		boolean isKindOfCfgFeature   = false;
    		boolean isKindOfConfigOption = false;
    		boolean isKindOfVariesby     = false;

    		// Kinds are tested in order with short-circuiting: Configuration Features first, then
    		// Configuration Options, then Varies By, so at most one flag ends up true.
    		isKindOfCfgFeature = GovernanceModelerCommon.isKindOfRel(context,strRelId, strConfigFeature);

    		if(!isKindOfCfgFeature){
    			//Check for configuration Options
    			isKindOfConfigOption = GovernanceModelerCommon.isKindOfRel(context,strRelId, strConfigurationOptions);
    		}


    		if(!isKindOfCfgFeature && !isKindOfConfigOption){
    			//Check for Varies By
    			isKindOfVariesby = GovernanceModelerCommon.isKindOfRel(context,strRelId, strVariesBy);
    		}

    		if(isKindOfCfgFeature || isKindOfConfigOption || isKindOfVariesby){

    			//Add Select statements for PCId and attributes
    			StringList sList = new StringList();
    			sList.add(strKeyInValueSelect);
    			sList.add(strSelectionStatusSelect);
    			sList.add(strPCIdSelect);
    			sList.add(strPCStateSelect);

    			//Get data for relationship
    			DomainRelationship domRel = DomainRelationship.newInstance(context, strRelId);
    			// Returns a map from each select string to its list of values; selects with no
    			// data may be absent from the map.
    			Hashtable<String,StringList> objectData = domRel.getRelationshipData(context, sList);


    			if(!objectData.isEmpty()){

                    StringList slSelectionStatusAttr = null;
                    StringList slKeyINValueAttr = null;
                    StringList slPConfigIdList = null;
                    StringList slPConfigStateList = null;
                    // Only when the Product Configuration id select came back as a StringList are
                    // all four lists read; otherwise they stay null and the loop below runs zero
                    // times.
                    Object list = objectData.get(strPCIdSelect);
                    if(list!=null){
                      if(list instanceof StringList){
                          slSelectionStatusAttr = objectData.get(strSelectionStatusSelect);
                          slKeyINValueAttr = objectData.get(strKeyInValueSelect);
                          slPConfigIdList = objectData.get(strPCIdSelect);
                          slPConfigStateList =  objectData.get(strPCStateSelect);
                      }
                    }

    				String strKeyInValueAttr = "";
    				String strPConfigId = "";
    				String strSelectionStatusAttr = "";
    				String strPConfigState = "";

    				ProductConfiguration prodConfig;

    				// Builds the set of state names the loop compares against, obtained from the
    				// Product Configuration policy starting at the Active state, with the final
    				// flag passed as true.
    				StringList slPConfigPolicyActiveState = GovernanceModelerCommon.getPolicyStates(context, "policy_ProductConfiguration", "state_Active", true);

                    // The loop length follows the selection status list, so a missing status
                    // select means no iteration even if other lists have data.
                    int sListRecordCount = slSelectionStatusAttr == null ? 0 : slSelectionStatusAttr.size();

    				for (int index = 0; index < sListRecordCount; index++) {
    					strPConfigId = (String) slPConfigIdList.get(index);
    					strPConfigState = (String) slPConfigStateList.get(index);

    					//check if any active Product Configuration is there on the Option
    					if (!isNullOrEmpty(strPConfigId) && (slPConfigPolicyActiveState.contains(strPConfigState)))
    					{
    						if(!slSelectionStatusAttr.isEmpty()) strSelectionStatusAttr = (String) slSelectionStatusAttr.get(index);
    						if(!slKeyINValueAttr.isEmpty()) strKeyInValueAttr = (String) slKeyINValueAttr.get(index);

    						// Status is compared case-insensitively against three values; any
    						// other status, including empty, leaves the Product Configuration
    						// untouched.
    						if("Chosen".equalsIgnoreCase(strSelectionStatusAttr) || "Required".equalsIgnoreCase(strSelectionStatusAttr) || "Default".equalsIgnoreCase(strSelectionStatusAttr))
    						{
    							//updating the flag to reset list price
    							if(isKindOfConfigOption || (isKindOfCfgFeature && !isNullOrEmpty(strKeyInValueAttr)) || (isKindOfVariesby && !isNullOrEmpty(strKeyInValueAttr)))
    							{
    								// A fresh ProductConfiguration wrapper is built per matching
    								// connection, so the same configuration may be flagged more
    								// than once.
    								prodConfig = new ProductConfiguration (strPConfigId);
    								prodConfig.setRecomputeListPriceStatus(context,true);
    							}
    						}
    					}
    				}
    			}
    		}
    	}
    	catch(Exception e)
    	{
    		inRet = 1;
    		// Wraps the original exception whole, keeping its cause, so the trigger aborts.
    		throw new FrameworkException(e);
    	}
    	return inRet;
    }

    /**
     * Unlike the method above, this one starts from the Product Configurations that select this
     * relationship, and then checks every relationship those configurations select.
     */
    public int setRecomputeListPriceStatusOnPC(Context context, String[] args) throws Exception{
        int result = 0;
        String modelerSchemaName_relationship_ConfigurationOptions = PropertyUtil.getSchemaProperty(context,"relationship_ConfigurationOptions");
        String modelerSchemaName_relationship_ConfigurationFeatures = PropertyUtil.getSchemaProperty(context,"relationship_ConfigurationFeatures");
        String modelerSchemaName_relationship_SelectedOptions = PropertyUtil.getSchemaProperty(context,"relationship_SelectedOptions");
        String modelerSchemaName_attribute_ConfigurationSelectionStatus = PropertyUtil.getSchemaProperty(context,"attribute_ConfigurationSelectionStatus");
        String modelerSchemaName_attribute_KeyInValue = PropertyUtil.getSchemaProperty(context,"attribute_KeyInValue");

        String strOpenAttr      = "attribute[";
        // For example "[" + "Selected Options" + "]" gives "[Selected Options]" for the tomid
        // select.
        String bracketOpenattr = "[";
        String strCloseAttr = "]";

        // Yields the bracketed Selected Options name used inside the tomid and relationship
        // selects below.
        String modelerSchemaKINValueLinkageattr = bracketOpenattr.concat(modelerSchemaName_relationship_SelectedOptions).concat(strCloseAttr);
        String modelerSchemaWithKINValueattr= strOpenAttr.concat(modelerSchemaName_attribute_KeyInValue).concat(strCloseAttr);

        String modelerSchemaWithSelectionStatusattr= strOpenAttr.concat(modelerSchemaName_attribute_ConfigurationSelectionStatus).concat(strCloseAttr);

        try {


            String strRelId = args[0];
            // The Configuration Options check only runs when this is false.
            boolean isKindOfCfgFeature = GovernanceModelerCommon.isKindOfRel(context,strRelId, modelerSchemaName_relationship_ConfigurationFeatures);
            boolean isKindOfConfigOption = false;
            if(!isKindOfCfgFeature){
                //Check for configuration Options
                isKindOfConfigOption = GovernanceModelerCommon.isKindOfRel(context,strRelId, modelerSchemaName_relationship_ConfigurationOptions);
            }
            String [] sRelArgs = new String[1];
            sRelArgs[0] = strRelId;
            StringList sList = new StringList();
            // Physical ids of the Product Configurations whose Selected Options connections point
            // at this relationship.
            String ProductConfigurationIdSelectQuery="tomid".concat(modelerSchemaKINValueLinkageattr).concat(".from.physicalid");
            // Physical ids of the Configuration Options relationships on the object at the to end
            // of this relationship, used later to confirm that a selected option belongs to it.
            String ConfigOptionIdSelectQuery="to.relationship["+modelerSchemaName_relationship_ConfigurationOptions+"].physicalid";
            sList.add(ProductConfigurationIdSelectQuery);
            sList.add(ConfigOptionIdSelectQuery);
            sList.add("tomid".concat(modelerSchemaKINValueLinkageattr).concat(".").concat(modelerSchemaWithSelectionStatusattr));
            sList.add("tomid".concat(modelerSchemaKINValueLinkageattr).concat(".").concat(modelerSchemaWithKINValueattr));


            // Fetches all four selects for the single relationship id in one call; only the first
            // returned row is used.
            RelationshipWithSelectList relList = Relationship.getSelectRelationshipData(context, sRelArgs, sList);


            if (relList != null && !relList.isEmpty()) {
                String strPConfigId  = null;
                String strSelectionStatusAttr = null;
                String strKeyInValueAttr = null;
                RelationshipWithSelect relObject = (RelationshipWithSelect) relList.get(0);

                StringList slPConfigIdList  = relObject.getSelectDataList(ProductConfigurationIdSelectQuery);
                // Every missing list is replaced by an empty one, so the loop below sees size 0
                // instead of null.
                if(slPConfigIdList == null) slPConfigIdList = new StringList();
                StringList slSelectionStatusAttr = relObject.getSelectDataList("tomid".concat(modelerSchemaKINValueLinkageattr).concat(".").concat(modelerSchemaWithSelectionStatusattr));
                if(slSelectionStatusAttr == null) slSelectionStatusAttr = new StringList();
                StringList slKeyINValueAttr = relObject.getSelectDataList("tomid".concat(modelerSchemaKINValueLinkageattr).concat(".").concat(modelerSchemaWithKINValueattr));
                if(slKeyINValueAttr == null) slKeyINValueAttr = new StringList();
                StringList slPConfigIdOfConfigOptionList = relObject.getSelectDataList(ConfigOptionIdSelectQuery)  ;
                if(slPConfigIdOfConfigOptionList == null) slPConfigIdOfConfigOptionList = new StringList();

                ProductConfiguration prodConfig;

                // The loop runs once per Product Configuration id, and reads status and key-in at
                // the same index as that id.
                int sListRecordCount = slPConfigIdList.size();

                for (int index = 0; index < sListRecordCount; index++) {
                    strPConfigId = (String) slPConfigIdList.get(index);

                    strSelectionStatusAttr = (String) slSelectionStatusAttr.get(index);
                    strKeyInValueAttr = (String) slKeyINValueAttr.get(index);
                    //Get the relationships selected by the Product Configuration
                    prodConfig = new ProductConfiguration (strPConfigId);


                    // Collects the physical ids of every relationship this Product Configuration
                    // selects through Selected Options.
                    BusinessObjectWithSelect bws = prodConfig.select(context,new StringList("relationship"+modelerSchemaKINValueLinkageattr+".torel.physicalid"));
                    if((isKindOfConfigOption || isKindOfCfgFeature) && null!=bws)
                    {
                    	 StringList slSelectedRelIdList = bws.getSelectDataList("relationship"+modelerSchemaKINValueLinkageattr+".torel.physicalid");
                         int ssListRecordCount = slSelectedRelIdList.size();
                         for (int l = 0; l < ssListRecordCount; l++) {
                             String strTorelId = (String) slSelectedRelIdList.get(l);
                             // Each selected relationship is classified both ways. Both checks run
                             // even when the status is ineligible, since the status test comes
                             // after them.
                             boolean isRelationShipKindOfCfgFeature = GovernanceModelerCommon.isKindOfRel(context,strTorelId, modelerSchemaName_relationship_ConfigurationFeatures);
                             boolean isRelationShipKindOfConfigOption = GovernanceModelerCommon.isKindOfRel(context,strTorelId, modelerSchemaName_relationship_ConfigurationOptions);
                             // Status depends only on the outer index, so an ineligible status
                             // skips every selected relationship of this configuration.
                             if(isStatusEligible(strSelectionStatusAttr)){
                                 if(isRelationShipKindOfCfgFeature){
                                     // A selected feature relationship needs a non-empty key-in
                                     // value, in the same way as in updateRecomputeListPriceOnPC.
                                     if(!GovernanceModelerCommon.isNullOrEmpty(strKeyInValueAttr)) {
                                         prodConfig.setRecomputeListPriceStatus(context,true);
                                         // The break ends only the inner scan for this
                                         // configuration; the outer loop goes on to the next one.
                                         break;
                                     }
                                 }
                                 if(isRelationShipKindOfConfigOption){
                                     // A selected option flags the configuration only if it is one
                                     // of the Configuration Options relationships of this
                                     // relationship's to object.
                                     if(slPConfigIdOfConfigOptionList.contains(strTorelId)){
                                         prodConfig.setRecomputeListPriceStatus(context,true);
                                         break;
                                     }
                                 }
                             }
                         }
                    }
                }
            }
        }
        catch (Exception e) {
            result = 1;
            // Errors are not rethrown; the message is shown as a notice and 1 is returned, so the
            // outcome rests on how the caller treats that code.
            MqlUtil.mqlCommand(context,"notice $1", e.getMessage());
        }
        return result;
    }

    /**
     * Case-insensitive test for Chosen, Required or Default; a null status gives false because
     * equalsIgnoreCase returns false for null.
     */
    private boolean isStatusEligible(String strSelectionStatusAttr){
        boolean result = false;
        if("Chosen".equalsIgnoreCase(strSelectionStatusAttr) || "Required".equalsIgnoreCase(strSelectionStatusAttr) || "Default".equalsIgnoreCase(strSelectionStatusAttr)){
            result = true;
        }
        return result;
    }


    /**
     * JPO Trigger, checkConnectedProductConfiguration
     * - Check if there is any connected business rule or Product Configuration using this feature. If exist, it cannot be deleted.
     *
     * @param context
     *        the eMatrix <code>Context</code> object
     * @param args
     *        args[0] holds the object id
     * @return 0 if no connection exists
     * @throws Exception
     *         if a connection exists or the operation fails
     */
    public int checkConnectedProductConfiguration(Context context, String[] args)
     throws Exception
    {
        // Holds the code returned by checkConnectedRulesAndPC; codes 1 to 4 each select a
        // different error message.
        int result = 1;
        String objectId = args[0];
        String errorMessage = "";
        try
        {
            ConfigurationGovernanceCommon cfgCmn = new ConfigurationGovernanceCommon(objectId);
            // Codes in use: 1 for BCR, 2 for MPR, 3 for RR and 4 for PC usage, matching the
            // resource keys below; any other value means no blocking connection.
            result= cfgCmn.checkConnectedRulesAndPC(context);
            if(result == 1){
            	errorMessage = EnoviaResourceBundle.getProperty(context, "CfgDictionaryMdl", "CfgDictionaryMdl.Error.ConfigurationFeatureUsedInBCR",context.getSession().getLanguage());
            	// This exception is caught by the catch below and rethrown as a new
            	// FrameworkException that keeps only the localized text.
            	throw new FrameworkException(errorMessage);
            }
            else if(result == 2){
            	// Unlike checkConnectedCfgRule, this lookup uses the CfgDictionaryMdl bundle and
            	// the session language string rather than a Locale.
            	errorMessage = EnoviaResourceBundle.getProperty(context, "CfgDictionaryMdl", "CfgDictionaryMdl.Error.ConfigurationFeatureUsedInMPR",context.getSession().getLanguage());
            	throw new FrameworkException(errorMessage);
            }
            else if(result == 3){
            	errorMessage = EnoviaResourceBundle.getProperty(context, "CfgDictionaryMdl", "CfgDictionaryMdl.Error.ConfigurationFeatureUsedInRR",context.getSession().getLanguage());
            	throw new FrameworkException(errorMessage);
            }
            else if(result == 4){
            	errorMessage = EnoviaResourceBundle.getProperty(context, "CfgDictionaryMdl", "CfgDictionaryMdl.Error.ConfigurationFeatureUsedInPC",context.getSession().getLanguage());
            	throw new FrameworkException(errorMessage);
            }
            else
            result = 0;
        }
        catch(Exception e)
        {
        	// Reached for both lookup failures and the deliberate blocking exceptions above; the
        	// method exits by throwing, never by returning 1.
        	result = 1;
            throw new FrameworkException(e.getMessage());
        }
        return result;
    }

	/**
	 * When an Inactive Varies By connection changes type and the Design Variant is of ConfigurationFeature type,
	 * the Recompute List Price flag is set on the connected product configurations.
	 * @param context
	 * @param args
	 * @return 0 if event data is given, else 1
	 * @throws Exception
	 */
	public int setRecomputeListPriceTrueOnInactiveDesignVariant(Context context, String[] args) throws Exception {
		// Stays 1 only when args[0] is empty; any non-empty event text returns 0, whether or not a
		// change was found.
		int result = 1;//Stop action
		try {
			String eventAction = args[0];
			if (!isNullOrEmpty(eventAction)){
				String objectId = "";
				String relName 	= "";
				int delimiterIndx = -1;
				String modifiedHistory = "history=";
				String auditEvent = "change type";	
				boolean isTypeChanged = false;
				String tempString;
				// The event text is read one line per entry, and scanning stops as soon as an id
				// is known and a change type history line is seen.
				for (Iterator iterator = FrameworkUtil.split(eventAction, "\n").iterator(); iterator.hasNext();) {
					tempString = ((String) iterator.next()).trim();
					//get object id
					if (isNullOrEmpty(objectId)){
						// Assumes the trimmed line starts with id=. Example: the line id=abc gives
						// abc. A line without id= leaves the id empty, so the next line is tried.
						objectId	=	tempString.indexOf("id=") > -1 ? tempString.substring(3, tempString.length()) : "";
					}
					//get object type
					if (isNullOrEmpty(relName) && tempString.contains("type=")){
						// The first line containing type= supplies the kind of thing changed.
						// Example: type=connection gives connection, the only value acted on
						// below.
						relName			=	tempString.substring(5, tempString.length()) ;
					}
					// Searches for history=change type; a match after the id is known marks the
					// event as a type change.
					delimiterIndx = tempString.indexOf(modifiedHistory + auditEvent);
					if (!isNullOrEmpty(objectId)  && delimiterIndx > -1){
						isTypeChanged = true;
						break;
					}
				}
				//set recompute list price to true on product configurations based on Design Variant
				if (isTypeChanged){
					// Only connection events are handled; a type change on a business object falls
					// through and still returns 0.
					if ("connection".equalsIgnoreCase(relName)) {
						// Uses the Inactive Varies By kind; the active counterpart below checks
						// Varies By and passes true instead of false.
						if(GovernanceModelerCommon.isKindOfRel(context,objectId, PropertyUtil.getSchemaProperty(context,"relationship_InactiveVariesBy"))){
							// The MQL dump returns the id of the connection's to end, the Design
							// Variant whose configurations are affected.
							String originalObjectId = MqlUtil.mqlCommand(context,"print connection $1 select $2 dump", objectId, "to.id");
							String originalObjectType = PropertyUtil.getSchemaProperty(context,"type_ConfigurationFeature");
							//call method
							if ((DomainObject.newInstance(context, originalObjectId)).isKindOf(context, originalObjectType))
								new ProductConfiguration().setRecomputeListPriceTrueOnInactiveDesignVariant(context,new String[]{originalObjectId},false);
						}
					}
				}
				// Set after the scan whatever it found, so a non-empty event never blocks the
				// action.
				result = 0;
			}
		}
		catch (Exception ex){
			throw new FrameworkException(ex);
		}
		return result;
	}

/**
 * If the binary effectivity expression is being modified, sets the recompute list price flag on the connected product configurations.
 * @param context
 * @param args  
 * @return 0
 * @throws Exception
 */
	public int setRecomputeListPriceTrueOnModifyEffectivity(Context context, String[] args) throws Exception {
		// Every path that does not throw returns 0; the early return, the changed case and the
		// unchanged case all end at 0.
		int result = 1;//Stop action
		boolean isEffectivityChanged = false;
		// args[0] is the relationship id and args[1] the event text; both are read before the try,
		// so missing elements throw outside the wrapping catch.
		String objectId		= args[0];
		String eventAction 	= args[1];
		try {
			_log.trace("setRecomputeListPriceTrueOnModifyEffectivity - Product Revision Eff Change=" + PropertyUtil.getGlobalRPEValue(context, "UPDATING_PRODUCT_REVISION_EFFECTIVITY"));
			// When the global RPE flag says a product revision effectivity update is under way,
			// the check is skipped entirely.
			if("TRUE".equalsIgnoreCase(PropertyUtil.getGlobalRPEValue(context, "UPDATING_PRODUCT_REVISION_EFFECTIVITY"))){
				return 0;
			}
			if (!isNullOrEmpty(eventAction) && !isNullOrEmpty(objectId)){
				String tempString;
				for (Iterator iterator = FrameworkUtil.split(eventAction, "\n").iterator(); iterator.hasNext();) {
					tempString = ((String) iterator.next()).trim();
					//compare the new binary effectivity with the previous one
					if (tempString.indexOf("Effectivity Expression Binary:") > -1  ){
						// The label is 30 characters long, so the new value lies between its end
						// and was:. Example: Effectivity Expression Binary: X was: Y gives new X
						// and old Y.
						String newEffectivity = tempString.substring(tempString.indexOf("Effectivity Expression Binary:")+30, tempString.indexOf("was:")).trim();
						String oldEffectivity = tempString.substring(tempString.indexOf("was:")+4, tempString.length()).trim();						
						// Only a real difference triggers flagging; rewriting the same value
						// changes nothing.
						if(!newEffectivity.equals(oldEffectivity)){
							isEffectivityChanged = true;
							// Flags the Product Configurations that select this relationship, then
							// stops at the first changed line.
							setRecomputeListPrice(context,objectId);
							result = 0;
							break;
						}
					}
				}
			}
			if(!isEffectivityChanged)
				result = 0;
		}
		catch (Exception ex){
			throw new FrameworkException(ex);
		}
		return result;
	}
	
    /**
     * This method sets the Recompute list price flag on the product configurations that are not inactive.
     * @param context
     * @param strObjectId relationship id
     * @throws Exception
     */
    private void setRecomputeListPrice(Context context,String strObjectId) throws Exception{
    	
    	// Both lists default to empty, so a relationship with no selecting Product Configurations
    	// leads to no updates.
    	StringList slProductConfigList = new StringList();
    	StringList slProductConfigCurrentStateList = new StringList();
    	// Unlike the Selected Options selects elsewhere, these tomid selects are not limited to
    	// one relationship type; every connection pointing at this relationship is read.
    	String strToId                          = "tomid.from.id";
    	String strToCurrentState                = "tomid.from.current";
    	String strProductConfigCurrentState;

          String strProductConfigPolicy = PropertyUtil.getSchemaProperty(context,"policy_ProductConfiguration");
          // Resolves the actual name of the Inactive state of the Product Configuration policy for
          // the comparison below.
          String strProductConfigPolicyInactiveState = PropertyUtil.getSchemaProperty(context,"policy",strProductConfigPolicy,"state_Inactive");
        DomainRelationship domRel = DomainRelationship.newInstance(context, strObjectId);
          StringList sList = new StringList(strToId);
          sList.add(strToCurrentState);
          // Ids and current states come back as position-aligned lists, so index i in both refers
          // to the same Product Configuration.
          Hashtable<String,Object> hash = domRel.getRelationshipData(context, sList);
          

          if(hash.containsKey(strToId)){
          	
          	slProductConfigList =(StringList)hash.get(strToId);
          }
          
          if(hash.containsKey(strToCurrentState)){
          	
          	slProductConfigCurrentStateList =(StringList)hash.get(strToCurrentState);
          }
          String strProductConfigId;
          ProductConfiguration objProductConfig;
          // The loop length follows the id list and uses the same index in the state list.
          for(int index = 0; index<slProductConfigList.size();index++){
          	
          	strProductConfigCurrentState = (String)slProductConfigCurrentStateList.get(index);
          	
          	// Every state except Inactive qualifies, compared case-insensitively, so Active and
          	// any other state are both flagged.
          	if(!strProductConfigPolicyInactiveState.equalsIgnoreCase(strProductConfigCurrentState)){
          		
          	    	strProductConfigId	=	(String)slProductConfigList.get(index);
          	    	objProductConfig = new ProductConfiguration(strProductConfigId);
          	    	objProductConfig.setRecomputeListPriceStatus(context,true);
            }
    	}
    	
    }
    
    /*
     * When a Varies By connection changes type and the Design Variant is of ConfigurationFeature type,
     * the Recompute List Price flag is set on the connected product configurations.
     * Returns 0 if event data is given, else 1.
     */
	public int setRecomputeListPriceTrueOnActiveDesignVariant(Context context, String[] args) throws Exception {
		
		// Stays 1 only when args[0] is empty; any non-empty event returns 0, with the same parsing
		// rules as the inactive variant.
		int result = 1;//Stop action
		try {
			String eventAction = args[0];
			
			if (!isNullOrEmpty(eventAction)){
				String objectId = "";
				String relName 	= "";
				int delimiterIndx = -1;
				String modifiedHistory = "history=";
				String auditEvent = "change type";	
				boolean isTypeChanged = false;
				String tempString;
				for (Iterator iterator = FrameworkUtil.split(eventAction, "\n").iterator(); iterator.hasNext();) {
					tempString = ((String) iterator.next()).trim();
					//get object id
					if (isNullOrEmpty(objectId)){
						// Takes everything after the first three characters of the first line
						// containing id=, as in the inactive variant.
						objectId	=	tempString.indexOf("id=") > -1 ? tempString.substring(3, tempString.length()) : "";
					}
					//get object type
					if (isNullOrEmpty(relName) && tempString.contains("type=")){
						relName			=	tempString.substring(5, tempString.length()) ;
					}
					delimiterIndx = tempString.indexOf(modifiedHistory + auditEvent);
					if (!isNullOrEmpty(objectId)  && delimiterIndx > -1){
						isTypeChanged = true;
						break;
					}
				}
				//set recompute list price to true on product configurations based on Design Variant
				if (isTypeChanged){
					if ("connection".equalsIgnoreCase(relName)) {
						// Reacts to Varies By connections, where the inactive variant reacts to
						// Inactive Varies By.
						if(GovernanceModelerCommon.isKindOfRel(context,objectId, PropertyUtil.getSchemaProperty(context,"relationship_VariesBy"))){
							String originalObjectId = MqlUtil.mqlCommand(context,"print connection $1 select $2 dump", objectId, "to.id");
							String originalObjectType = PropertyUtil.getSchemaProperty(context,"type_ConfigurationFeature");
							//call method
							if ((DomainObject.newInstance(context, originalObjectId)).isKindOf(context, originalObjectType))
								new ProductConfiguration().setRecomputeListPriceTrueOnInactiveDesignVariant(context,new String[]{originalObjectId},true);
						}
					}
				}
				// Set after the scan whatever it found, so a non-empty event never blocks the
				// action.
				result = 0;
			}
		}
		catch (Exception ex){
			throw new FrameworkException(ex);
		}
		return result;
	}
    
    /**
     * Checks for the Count of the Revision of Configuration Feature
     * @param context
     * @param args
     * @return 1 if more than one revision exists, else 0
     * @throws Exception
     */
    public int checkConfigurationFeatureRevision(Context context, String[] args)
    throws Exception
    {
    	// Stays 0 while the object has a single revision, letting the change go on.
    	int iReturn = 0;
    	String strOID = args[0];
    	try
    	{
    		DomainObject domObj = DomainObject.newInstance(context, strOID);
    		StringList selectStmts = new StringList(1);
    		selectStmts.addElement(DomainObject.SELECT_ID);
    		// Only the id is selected per revision; the list length alone is the revision count.
    		List versionList = domObj.getRevisionsInfo(context, selectStmts, new StringList());
    		int iVerCount = versionList.size();
    		// Example: a feature with revisions A and B gives a count of 2, so the user is alerted
    		// and 1 is returned.
    		if(iVerCount > 1)
    		{
    			iReturn = 1;
    			// The alert text comes from the context locale, not the session language used by
    			// some other checks here.
    			String errorMessage = EnoviaResourceBundle.getProperty(context,"CfgDictionaryMdlStringResource",context.getLocale(),"CfgDictionaryMdl.Error.AttributeConfigurationSelectionTypeModifyBlock");
    			MqlUtil.mqlCommand(context, "notice $1", errorMessage);
    		}
    	}
    	catch (Exception e)
    	{
    		throw new FrameworkException(e.getMessage());
    	}
    	return iReturn;
    }

/** Allows connection of Configuration Feature with Product or Product Revision by checking if they fall within the Effectivity Persent on Configuration Feature.
	 *
     * @param context
     *            the eMatrix <code>Context</code> object
     * @param arg[0]
     *             relationship id
     * @param arg[1]
     *             parent id
     * @param arg[2]
     *             child id
     * @param arg[4]
     *             child type name
     **@return 0 if allowed connection else 1
     * @throws FrameworkException
     *             if the operation fails
     */
	public int checkProductEffectivityForAllocation(Context context,String[] args) throws Exception{
		// Tracing brackets the call with TraceIn and TraceOut; on an exception TraceOut is not
		// reached.
		ConfigTrace.TraceIn(CFGMDLFEATUREJPO, "checkProductEffectivityForAllocation");
		int iConnectConfigurationFeatureWithProduct = 0; // TO ALLOW CONTINUATION
		try
		{
			boolean hasEffectivities = false; 
			String strRelationshipId = args[0];
			String strFromId = args[1];
			String strToId =  args[2];
			// The child type is read from args[4]; args[3] is not used.
			String strToType = args[4];
			ConfigTrace.Trace(CFGMDLFEATUREJPO,"RelID="+strRelationshipId+"\tFromID="+strFromId+"\tToID="+strToId+"\tToType="+strToType);
			// Delegates to the five-argument overload; a true result means the effectivities do
			// not allow the connection.
			hasEffectivities = checkProductEffectivityForAllocation(context,strRelationshipId, strFromId, strToId, strToType);
			// Maps true to 1, which blocks the connection, and false to 0, which allows it.
			iConnectConfigurationFeatureWithProduct =  hasEffectivities ? 1 : 0;
		}
		catch (Exception e)
		{
			// The code is set to 1, but the method exits by throwing, keeping only the message.
			iConnectConfigurationFeatureWithProduct = 1;//TO  PREVENT CONTINUATION
			throw new FrameworkException(e.getMessage());
		}
		ConfigTrace.TraceOut(CFGMDLFEATUREJPO);
		return iConnectConfigurationFeatureWithProduct;
	}
	/**
	 * Verify if the connected object is of type Configuration feature with the Perpetual Resource policy.
	 * In true case, promote it.
	 *
	 * @param  context
     *              The input Context object.
	 * @param  args
     *              args[0] holds the object id
	 * @return      
     *              0
	 * @throws      
     *              Exception if operation fails.
	 */
    public int autoPromoteContent(Context context, String[] args) throws Exception{
  	  
    	ConfigTrace.TraceIn(CFGMDLFEATUREJPO, "autoPromoteContent");
    	
    	try{
    		
        	// Missing arguments raise an IllegalArgumentException, which the catch below traces
        	// and rethrows.
        	if (args == null || args.length < 1) {
                throw new IllegalArgumentException();
            	
            }
            String objectId = args[0];
            // A null id is traced and ignored, so the method still returns 0.
            if(objectId != null){
            	
        	    DomainObject dmObject = DomainObject.newInstance(context, objectId);
        	    StringList selectStmts = new StringList(2);
        	    selectStmts.add(DomainObject.SELECT_TYPE);
        	    selectStmts.add(DomainObject.SELECT_POLICY);
        	    // Type and policy are fetched together in one getInfo call.
        	    Map selectPolicyMap = dmObject.getInfo(context, selectStmts);
        	    
        	    String currentType = (String)selectPolicyMap.get(DomainObject.SELECT_TYPE);
        	    String currentPolicy = (String)selectPolicyMap.get(DomainObject.SELECT_POLICY);
        	    
        	    ConfigTrace.Trace(CFGMDLFEATUREJPO, "Object ID - " + objectId + ", Current type - " + currentType + ", Policy - " + currentPolicy);
        	    
                String wkConfigurationFeatureType = PropertyUtil.getSchemaProperty(context, "type_ConfigurationFeature");
        		String wkPerpetualResourcePolicy =   PropertyUtil.getSchemaProperty(context,"policy_PerpetualResource");
                
                // Both must match: the exact Perpetual Resource policy name and a type that is
                // Configuration Feature or derived from it.
                if(wkPerpetualResourcePolicy.equals(currentPolicy) && isKindOfType(context,currentType,wkConfigurationFeatureType)){
                	// Promotion is left to AutoPromoteFirstRevision, using the Configuration
                	// Feature object type.
                	AutoPromoteFirstRevision.promoteObjectToState(context, objectId, AutoPromoteFirstRevision.ObjectType.CONFIGURATION_FEATURE);
                }
            }
            else{
            	
            	ConfigTrace.Trace(CFGMDLFEATUREJPO,"Object ID found as null");
            	
            }
    	}
    	catch(Exception e){
        	
    		ConfigTrace.Trace(CFGMDLFEATUREJPO,"ERROR : " + e.getMessage());
    		ConfigTrace.TraceOut(CFGMDLFEATUREJPO);
    		// The original exception is rethrown unchanged, after the trace is closed, so callers
    		// see the real cause.
    		throw e;
    	}
    	ConfigTrace.TraceOut(CFGMDLFEATUREJPO);
          // Always returns 0 on normal completion; the check itself never blocks.
          return 0;
          
      }	
	
}
