/*
 * Trigger handlers for Model Version objects, built on the Product modeler class this class
 * extends. Check handlers veto a freeze, unfreeze, delete or obsolescence by raising a localized
 * MQL error and returning 1. Action handlers copy inclusion/exclusion rules on revise, flag
 * Product Configurations for list-price recompute, move configuration rules to Release, clean
 * effectivity references on delete, and set up newly created versions. Most handlers read the
 * object ID from args[0]. initializeFCBOnProductsCreation instead parses transaction-history text
 * through getHistoryMap and then reads every found object's current state in one batch before
 * acting on each object.
 */
package jpo.CfgDictionaryMdl;

import com.dassault_systemes.enovia.changeaction.factory.ChangeActionFactory;
import com.dassault_systemes.enovia.configuration.modeler.ConfigurationGovernanceCommon;
import com.dassault_systemes.enovia.configuration.modeler.ConfigurationRule;
import com.dassault_systemes.enovia.configuration.modeler.Model;
import com.dassault_systemes.enovia.configuration.modeler.Product;
import com.dassault_systemes.enovia.governance.modeler.AutoPromoteFirstRevision;
import com.dassault_systemes.enovia.governance.modeler.GovernanceModelerCommon;
import com.dassault_systemes.enovia.governance.modeler.GovernanceModelerServices;
import com.dassault_systemes.vplm.config.appservices.interfaces.ConfigTrace;
import com.dassault_systemes.vplm.config.nav.factory.ConfigurationNavFactory;
import com.dassault_systemes.vplm.config.nav.interfaces.services.IConfigDictionaryAnalysisServices;
import com.dassault_systemes.vplm.config.services.pno.ConfigPandOService;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PropertyUtil;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.StringList;

/**
 * The <code>ProductMdlBase_mxJPO</code> class contains implementation code for Product Model Management.
 */
public class ProductMdlBase_mxJPO extends Product {
    /**
     * Tag passed to the ConfigTrace calls, so all trace lines written by these handlers are
     * grouped under one name.
     */
    private final String CFGMDLPRODUCTJPO = "CFGMDLPRODUCTJPO";
    /**
     * Resource suite key used to look up the localized error texts sent with the MQL error
     * command; checkPCsNotInObsolete looks up its messages in a different bundle instead.
     */
    private static final String SUITE_KEY ="CfgDictionaryMdl";
    /**
     * Keys of the map built by getValueOptionIDListMap: VALUE_ID_LIST holds Variant Value IDs and
     * OPTION_ID_LIST holds Variability Option IDs. The delete handler reads the lists back under
     * the same keys, so both uses must change together.
     */
    private static final String VALUE_ID_LIST = "ValueIDList";
    private static final String OPTION_ID_LIST = "OptionIDList";

    /**
     * Constructor for Base class.
     */
    public ProductMdlBase_mxJPO() throws Exception {
        // Leaves the object ID unset; only the args-based constructor assigns one.
        super();
    }

    /**
     * Constructor to get instance of this class using Id.
     */
    public ProductMdlBase_mxJPO(Context context, String[] args) throws Exception {
        super();
        // The ID is optional: with null or empty args the instance is built without an ID, just as
        // with the no-argument constructor.
        if (args != null && args.length > 0) {
            setId(args[0]);
        }
    }

    /**
     * When a Model Version is revised:
     *   Copy the revised Model Version Inclusion/exclusion Cfg rules to the new revisioned Model Version
     * <br><b>Program:</b><dd>JPO - connectIncExcRuleOnRevise</dd>
     *
     * @param context the eMatrix <code>Context</code> object
     * @param args steamed data from Trigger Event
     * @throws Exception if the operation fails
     */
    public int connectIncExcRuleOnRevise(Context context, String[] args) throws Exception {
        ConfigTrace.TraceIn(CFGMDLPRODUCTJPO, "connectIncExcRuleOnRevise");
        // status starts at 1 but is set to 0 before the only return, so a failure shows up as a
        // thrown exception, never as a non-zero return.
        int status = 1;
        try {
            // Arguments are positional. args[0] is the ID of the object whose rules are copied,
            // and args[1] to args[4] give the type, name, revision and vault of the object that
            // receives them. Fewer than five arguments throws an index exception, which the catch
            // below wraps.
            String contextProductId = args[0];
            String contextProductType = args[1];
            String contextProductName = args[2];
            String contextProductRev = args[3];
            String contextProductVault = args[4];
            // An empty type argument is filled with the type read from the args[0] object, so the
            // receiving object is assumed to share that type; name, revision and vault have no
            // such fallback.
            contextProductType = !isNullOrEmpty(contextProductType)?contextProductType:DomainObject.newInstance(context, contextProductId).getInfo(context, "type");
            // All four identifying values are needed to build the BusinessObject handle. If any is
            // null or empty, nothing is copied, only a trace line is written, and the handler
            // still returns 0.
            if(!isNullOrEmpty(contextProductType) && !isNullOrEmpty(contextProductName) &&
                    !isNullOrEmpty(contextProductRev) && !isNullOrEmpty(contextProductVault)){
                BusinessObject newRevision = new BusinessObject(contextProductType, contextProductName, contextProductRev, contextProductVault);
                Product product = new Product(newRevision);
                // The receiving object is wrapped as a Product so that its
                // copyInclusionExclusionRules can pull the rules from the object whose ID is
                // contextProductId.
                product.copyInclusionExclusionRules(context, contextProductId);
            } else
                ConfigTrace.Trace(CFGMDLPRODUCTJPO, "Unable to copy due to missing revised info - type=" + contextProductType + " name=" + contextProductName + "  revision=" + contextProductRev + "  vault=" + contextProductVault );
        } catch (Exception e) {
            // Every failure, including missing arguments, is rethrown as FrameworkException, so
            // the trigger aborts instead of returning a status.
            throw new FrameworkException(e);
        }
        status = 0;
        ConfigTrace.TraceOut(CFGMDLPRODUCTJPO);
        return status;
    }

    /**
     * When a Model Version modifies:
     *   set all connected Product Configurations' flag 'recompute list price' to true
     * <br><b>Program:</b><dd>JPO - updateRecomputeListPriceStatus</dd>
     *
     * @param context the eMatrix <code>Context</code> object
     * @param args steamed data from Trigger Event
     * @throws Exception if the operation fails
     */
    public int updateRecomputeListPriceStatus(Context context, String[] args) throws FrameworkException {
        ConfigTrace.TraceIn(CFGMDLPRODUCTJPO, "updateRecomputeListPriceStatus");
        int status = 1;
        // args[0] is read before the try block, so a missing argument throws the index exception
        // directly rather than a wrapped FrameworkException.
        String contextProductId = args[0];
        try {
            Product product = new Product(contextProductId);
            // Sets the recompute-list-price flag to true on the Product Configurations of this
            // Model Version; no path in this handler sets it to false.
            product.setRecomputeListPriceOnPCs(context, true);
        } catch (Exception e) {
            throw new FrameworkException(e);
        }
        status = 0;
        ConfigTrace.TraceOut(CFGMDLPRODUCTJPO);
        return status;
    }

    /**
     * When a Model Version promote to Release state:
     *   Promote all connected Cfg Rules to Release state
     * <br><b>Program:</b><dd>JPO - promoteCfgRules</dd>
     *
     * @param context the eMatrix <code>Context</code> object
     * @param args steamed data from Trigger Event
     * @throws Exception if the operation fails
     */
    public int promoteCfgRules(Context context, String[] args) throws Exception {
        ConfigTrace.TraceIn(CFGMDLPRODUCTJPO, "promoteCfgRules");
        int status = 1;
        try {
            String contextProductId = args[0];
            ConfigTrace.Trace(CFGMDLPRODUCTJPO, "promoting Cfg Rules to Release of MV=" + contextProductId);
            Product product = new Product(contextProductId);
            // An empty select list is passed, and the returned model details are read only for
            // their physicalid. That ID names the Model used both for the filter and for the rule
            // lookup below.
            String modelDetailsPid = (String)product.getModelDetails(context, new StringList()).get("physicalid");
            // State names of the Configuration Rule policy obtained for state_Release with the
            // flag true. They form the where clause, so only rules still in those states are
            // fetched and moved to Release.
            StringList listPreReleaseStates = GovernanceModelerCommon.getPolicyStates(context, "policy_ConfigurationRule", "state_Release", true);
            StringBuffer strWhereExpression = new StringBuffer(100);
            int noOfPreReleaseStates = listPreReleaseStates.size();
            for(int i = 0; i < noOfPreReleaseStates; i++){
                if(strWhereExpression.length() > 0){
                    strWhereExpression.append(" || ");
                }
                // Each state before Release becomes a clause "(current==\"S\")" and clauses are
                // joined with " || "; with a single state the expression is just "(current==\"S\")",
                // and with no states it is empty.
                strWhereExpression.append("(current==\"").append((String)listPreReleaseStates.get(i)).append("\")");
            }
            StringList listExcludeTypes = new StringList();
            StringList listExcludeRelationship =  new StringList();
            // Builds this Model Version's configuration filter within its Model and compiles it
            // with the ProductRevision expansion. The compiled binary restricts getCfgRules to
            // rules that apply to this version.
            String sCfgXMLExpr = product.buildXMLFilterExpression(context, modelDetailsPid, contextProductId);
            StringList listExpand = new StringList();
            listExpand.add("ProductRevision");
            String sContextCompiledCfgXML = new ConfigurationGovernanceCommon().getFilterCompiledBinary(context, sCfgXMLExpr, modelDetailsPid, listExpand);
            // Passed unchanged as the rule filter argument of getCfgRules; no compiled rule
            // expression is built for it here.
            String sContextCompiledRuleXML = "*";
            Model model = new Model(modelDetailsPid);
            ConfigTrace.Trace(CFGMDLPRODUCTJPO, "whereExpression=" + strWhereExpression.toString());
            // The type and relationship exclusion lists are empty, so only the compiled filter and
            // the state clause limit the rows. If the state list was empty, the where clause
            // passed is an empty string.
            MapList mlCfgRules = model.getCfgRules(context, listExcludeTypes, listExcludeRelationship, sContextCompiledCfgXML, strWhereExpression.toString(), sContextCompiledRuleXML);
            int noOfCfgRules =  mlCfgRules.size();
            ConfigTrace.Trace(CFGMDLPRODUCTJPO, "Number of Cfg Rules to release=" + noOfCfgRules );
            if(noOfCfgRules > 0){
                // The symbolic state_Release is resolved within the real Configuration Rule policy
                // name, which is itself resolved from policy_ConfigurationRule, before any state
                // is set.
                String sCfgRuleReleaseState = PropertyUtil.getSchemaProperty(context, "policy", PropertyUtil.getSchemaProperty(context, "policy_ConfigurationRule"), "state_Release");
                // One ConfigurationRule instance is reused and re-pointed by setId for each row,
                // so rules are promoted one at a time in list order. A failure midway leaves the
                // earlier rules already at Release.
                ConfigurationRule configurationRule = new ConfigurationRule();
                for(int i=0; i<noOfCfgRules; i++){
                    // Rows are cast to Hashtable, and each row must carry the object ID under
                    // DomainObject.SELECT_ID.
                    Hashtable<Object,Object> cfgRule = (Hashtable<Object,Object>)mlCfgRules.get(i);
                    String cfgRuleId = (String)cfgRule.get(DomainObject.SELECT_ID);
                    configurationRule.setId(cfgRuleId);
                    ConfigTrace.Trace(CFGMDLPRODUCTJPO, "set cfgrule to release=" + cfgRuleId);
                    configurationRule.setState(context, sCfgRuleReleaseState);
                    ConfigTrace.Trace(CFGMDLPRODUCTJPO, "cfgrule successly set to Release");
                }
            }
        } catch (Exception e) {
            // The new FrameworkException carries only the message and not the cause, so the stack
            // trace is printed first to keep the origin visible in the server output.
            e.printStackTrace();
            throw new FrameworkException(e.getMessage());
        }
        status = 0;
        ConfigTrace.TraceOut(CFGMDLPRODUCTJPO);
        return status;
    }

    /**
     * Check and remove obsolete reference of Model Version in other object's effectivity expression
     * <br><b>Program:</b><dd>JPO - removeModelVerionReferencedInEffExpressions</dd>
     *
     * @param context the eMatrix <code>Context</code> object
     * @param args steamed data from Trigger Event
     * @throws Exception if the operation fails
     */
    public int removeModelVerionReferencedInEffExpressions(Context context, String[] args) throws FrameworkException{
        int returnStatus = 0;
        ConfigTrace.TraceIn(CFGMDLPRODUCTJPO, "removeModelVerionReferencedInEffExpressions");
        // Arguments are the object ID, name and revision; name and revision are only traced. They
        // are read before the try, so missing arguments throw without being wrapped.
        String sContextProductId = args[0];
        String sContextProductName = args[1];
        String sContextProductRev = args[2];
        try {
            ConfigTrace.Trace(CFGMDLPRODUCTJPO, "ID="+ sContextProductId + " \t NAME="+ sContextProductName + " \t REVISION=" + sContextProductRev);
            // A blank ID, or an object that no longer exists, makes this handler do nothing and
            // return 0.
            if(!isNullOrEmpty(sContextProductId) && new DomainObject(sContextProductId).exists(context)){
                //Check and remove obsolete reference of model version in other object's effectivity expression
                if(GovernanceModelerCommon.isKindOfObject(context, sContextProductId, PropertyUtil.getSchemaProperty(context, "type_Products"))){
                    Product product = new Product(sContextProductId);
                    Map<String, String> modelDetailsMap = (Map<String, String>)product.getModelDetails(context, null);
                    ConfigTrace.Trace(CFGMDLPRODUCTJPO, "model map=" + modelDetailsMap);
                    if(null == modelDetailsMap || modelDetailsMap.isEmpty()){// Is being deleted Product Version whose Configuration models have been deleted
                        ConfigTrace.Trace(CFGMDLPRODUCTJPO, "Not deleting a Model Version");
                        return 0;
                    }
                    String modelDetailsPid = modelDetailsMap.get("physicalid");
                    Model model = new Model(modelDetailsPid);
                    // The filter is compiled the same way as in promoteCfgRules, so the dictionary
                    // query below returns only items allocated to this Model Version.
                    String sCfgXMLExpr = product.buildXMLFilterExpression(context, modelDetailsPid, sContextProductId);
                    StringList listExpand = new StringList("ProductRevision");
                    String sContextCompiledCfgXML = new ConfigurationGovernanceCommon().getFilterCompiledBinary(context, sCfgXMLExpr, modelDetailsPid, listExpand);
                    // The where clause is four type tests joined with ||, each type name resolved
                    // from its symbolic form. Variant and Variability Group rows are fetched too,
                    // but getValueOptionIDListMap keeps only values, options and their subtypes,
                    // so only those are removed or counted.
                    String sWhereExpression = "type==\"" +PropertyUtil.getSchemaProperty(context, "type_Variant") +"\" || "
                                + "type==\"" + PropertyUtil.getSchemaProperty(context, "type_VariantValue") +"\" || "
                                        + "type==\"" + PropertyUtil.getSchemaProperty(context, "type_VariabilityGroup") +"\" || "
                                                + "type==\"" + PropertyUtil.getSchemaProperty(context, "type_VariabilityOption") +"\"";
                    MapList mlDictionary = product.getCfgFeatureStructure(context, null, null, sWhereExpression, null, sContextCompiledCfgXML, (short) 0, false);
                    Map<String, List<String>> map = getValueOptionIDListMap(context, mlDictionary);
                    // A null map means the dictionary query returned no rows. Both lists then stay
                    // null, and both the removal and the allocation veto below are skipped.
                    List<String> valueIDList = null != map?map.get(VALUE_ID_LIST):null;
                    List<String> optionIDList = null != map?map.get(OPTION_ID_LIST):null;
                    ConfigTrace.Trace(CFGMDLPRODUCTJPO, "valueOptionIDListMap=" + map);
                    String contextProductPid = product.getInfo(context, "physicalid");
                    List<String> strProdObjList = new ArrayList<String>(1);
                    strProdObjList.add(contextProductPid);
                    // Asks whether delete checks must run for this single physical ID. When they
                    // must, allocated values and options are removed from the version. When they
                    // need not, those same allocations block the delete instead.
                    boolean isAdminContext = !ConfigPandOService.mustExecuteAlgorithm(context, ConfigPandOService.AlgoName.DELETE_CHECKS, strProdObjList, null);
                    ConfigTrace.Trace(CFGMDLPRODUCTJPO, "isAdminContext=" + isAdminContext);
                    if(!isAdminContext){ // remove variant values / variability options
                        if(null != map){
                            ConfigTrace.Trace(CFGMDLPRODUCTJPO, "valueIDList=" + valueIDList);
                            ConfigTrace.Trace(CFGMDLPRODUCTJPO, "optionIDList=" + optionIDList);
                            // Stores the string "Delete|Products|<physicalid>" on the context
                            // under CFG_DELETION_CONTEXT_ADMIN before the removals run; it is set
                            // only on this path.
                            StringBuffer customData = new StringBuffer("Delete");
                            customData.append("|");
                            customData.append("Products");
                            customData.append("|");
                            customData.append(contextProductPid);
                            context.setCustomData("CFG_DELETION_CONTEXT_ADMIN", customData.toString());
                            // Empty lists are skipped, so each remove call gets at least one ID.
                            if(null != valueIDList && valueIDList.size() > 0){
                                product.removeVariantValues(context,  valueIDList.toArray(new String[valueIDList.size()]));
                            }
                            if(null != optionIDList && optionIDList.size() > 0){
                                product.removeVariabilityOptions(context,  optionIDList.toArray(new String[optionIDList.size()]));
                            }
                        }
                    }else if((null != valueIDList && valueIDList.size() > 0)
                            || (null != optionIDList && optionIDList.size() > 0)){
                        ConfigTrace.Trace(CFGMDLPRODUCTJPO, "mlDictionary=" + mlDictionary);
                        ConfigTrace.Trace(CFGMDLPRODUCTJPO, "Some value(s) / option(s) is allocated to the being deleted Model Version");
                        // The MQL error command puts the localized message in the transaction's
                        // error output; together with the return value of 1 it blocks the event.
                        MqlUtil.mqlCommand(context, "error $1", new String[]{EnoviaResourceBundle.getProperty(context, SUITE_KEY,"CfgDictionaryMdl.Error.RemoveVariantOrOptionError", context.getSession().getLanguage())});
                        ConfigTrace.TraceOut(CFGMDLPRODUCTJPO);
                        return 1;
                    }
                    // Variant parameters are read through the Model with the same compiled filter,
                    // so only parameters allocated to this version count. Any single one vetoes
                    // the delete, whichever branch ran above.
                    MapList mlVariantParameters = model.getVariantParameters(context, null, null, null, null, sContextCompiledCfgXML);
                    if(null != mlVariantParameters && mlVariantParameters.size() > 0){
                        ConfigTrace.Trace(CFGMDLPRODUCTJPO, "mlVariantParameters=" + mlVariantParameters);
                        ConfigTrace.Trace(CFGMDLPRODUCTJPO, "Some Variant Parameter is allocated to the being deleted Model Version");
                        MqlUtil.mqlCommand(context, "error $1",
                                new String[]{EnoviaResourceBundle.getProperty(context, SUITE_KEY,"CfgDictionaryMdl.Error.DeleteModelVersionWithAVPAllocatedError", context.getSession().getLanguage())});
                        ConfigTrace.TraceOut(CFGMDLPRODUCTJPO);
                        return 1;
                    }

                    if(!product.isLeaf(context, null)){// only a leaf Model Version can be deleted
                        MqlUtil.mqlCommand(context, "error $1", new String[]{EnoviaResourceBundle.getProperty(context, SUITE_KEY,"CfgDictionaryMdl.DeleteNonleafModelVersion.Error.CanNotDeleteMV", context.getSession().getLanguage())});
                        ConfigTrace.TraceOut(CFGMDLPRODUCTJPO);
                        return 1;
                    }
                    ConfigTrace.Trace(CFGMDLPRODUCTJPO, "deleting leaf...");
                    // The cleanup runs when the version has no related objects over Configuration
                    // Features, or when the Model has related objects over Configuration Rules.
                    // cleanupEffExprOnConnections gets this version's ID, and its duration is
                    // written to the trace.
                    if(!product.hasRelatedObjects(context, PropertyUtil.getSchemaProperty(context, "relationship_ConfigurationFeatures"), true) || model.hasRelatedObjects(context, PropertyUtil.getSchemaProperty(context, "relationship_ConfigurationRules"), true)){
                        ConfigTrace.Trace(CFGMDLPRODUCTJPO, "Effectivity Usage exist pointing to being deleted Model Version:" + sContextProductId);
                        long startTime = System.currentTimeMillis();
                        model.cleanupEffExprOnConnections(context, sContextProductId);
                        ConfigTrace.Trace(CFGMDLPRODUCTJPO, "remove references in effectivity xml time: " + (System.currentTimeMillis() - startTime));
                    }
                }else if(!"TRUE".equalsIgnoreCase(PropertyUtil.getGlobalRPEValue(context, "MODEL_EFFUSAGE_CLEANUP"))
                        && GovernanceModelerCommon.isKindOfObject(context, sContextProductId, PropertyUtil.getSchemaProperty(context, "type_Model"))){
                    // a Model is being deleted: clean up its effectivity usage
                    new Model(sContextProductId).checkAndRemoveEffUsage(context);
                }
            }
        }catch (Exception e) {
            // Every failure on either path reaches the caller as a FrameworkException.
            throw new FrameworkException(e);
        }
        ConfigTrace.TraceOut(CFGMDLPRODUCTJPO);
        return returnStatus;
    }

    /**
     * Get map which contains a list of Value IDs and a list of Option IDs from a MapList that contains both Values and Options
     * @param context the eMatrix <code>Context</code> object
     * @param mlDictionary dictionary items with type and id
     * @return Map of Value ID list and Option ID list, or null if the MapList is empty
     *
     */
    private Map<String, List<String>> getValueOptionIDListMap(Context context, MapList mlDictionary) throws FrameworkException{
        ConfigTrace.TraceIn(CFGMDLPRODUCTJPO, "getValueOptionIDListMap");
        // With a limit of 1 the test below just means null or no rows: a size of 0 returns null,
        // and a size of 1 goes on.
        int ITEM_LENGTH_LIMIT = 1;
        Map<String, List<String>> map = null;
        if(null == mlDictionary || mlDictionary.size() < ITEM_LENGTH_LIMIT ){
            ConfigTrace.TraceOut(CFGMDLPRODUCTJPO);
            return map;
        }
        try {
            String sTypeVariantValue = PropertyUtil.getSchemaProperty(context, "type_VariantValue");
            String sTypeVariabilityOption = PropertyUtil.getSchemaProperty(context, "type_VariabilityOption");
            // The subtype list may lack the base type itself, so the base type is added when
            // absent. If getChildrenTypes gave [X], the list becomes [X, Variant Value type], and
            // rows of exactly the base type also match.
            StringList valueChildrenTypes = getChildrenTypes(context, sTypeVariantValue);
            if(!valueChildrenTypes.contains(sTypeVariantValue)){
                valueChildrenTypes.add(sTypeVariantValue);
            }
            ConfigTrace.Trace(CFGMDLPRODUCTJPO, "valueChildrentypes=" + valueChildrenTypes);
            StringList optionChildrenTypes = getChildrenTypes(context, sTypeVariabilityOption);
            if(!optionChildrenTypes.contains(sTypeVariabilityOption)){
                optionChildrenTypes.add(sTypeVariabilityOption);
            }
            ConfigTrace.Trace(CFGMDLPRODUCTJPO, "optionChildrenTypes=" + optionChildrenTypes);
            Iterator<Map<String,String>> ite = mlDictionary.iterator();
            map = new HashMap<String, List<String>>();
            List<String> valueIDList = new ArrayList<String>();
            List<String> optionIDList = new ArrayList<String>();
            while(ite.hasNext()){
                Map<String,String> mapItem = ite.next();
                String sType = mapItem.get(DomainObject.SELECT_TYPE);
                // Value types are tested first, so a type in both lists counts as a value. Rows of
                // any other type are dropped. IDs are added in row order, so an ID appearing in
                // two rows is listed twice.
                if(valueChildrenTypes.contains(sType)){
                    valueIDList.add(mapItem.get(DomainObject.SELECT_ID));
                }else if(optionChildrenTypes.contains(sType)){
                    optionIDList.add(mapItem.get(DomainObject.SELECT_ID));
                }
            }
            // A non-null result always holds both keys, possibly with empty lists. This lets
            // callers tell no rows (a null map) apart from rows where nothing matched (empty
            // lists).
            map.put(VALUE_ID_LIST, valueIDList);
            map.put(OPTION_ID_LIST, optionIDList);
        } catch (Exception e) {
            throw new FrameworkException(e);
        }
        ConfigTrace.TraceOut(CFGMDLPRODUCTJPO);
        return map;
    }

    /**
     * Check Parent of the context Model Version whether reach Frozen state.
     * <br><b>Program:</b><dd>JPO - checkParentNotInFrozen</dd>
     *
     * @param context the eMatrix <code>Context</code> object
     * @param args steamed data from Trigger Event
     * @throws Exception if the operation fails
     */
    public int checkParentNotInFrozen(Context context, String[] args) throws FrameworkException{
        int returnStatus = 0;
        ConfigTrace.TraceIn(CFGMDLPRODUCTJPO, "checkParentNotInFrozen");
        try {
            // args[0] is the Model Version being frozen.
            String sContextProductId = args[0];
            ConfigTrace.Trace(CFGMDLPRODUCTJPO, "checking whether parent is frozen when freezing MV=" + sContextProductId);
            Product product = new Product(sContextProductId);
            // The parent evolution's physical ID; a null or empty value, as for a version with no
            // parent, passes the check.
            String parentProductPid = product.getParentPID(context);
            // Freezing is blocked while an existing parent is not frozen, so versions must be
            // frozen from the top of the evolution tree downward.
            if(!isNullOrEmpty(parentProductPid) && !ConfigurationGovernanceCommon.isFrozenState(context, parentProductPid)){
                MqlUtil.mqlCommand(context, "error $1", new String[]{EnoviaResourceBundle.getProperty(context, SUITE_KEY,"CfgDictionaryMdl.Error.FreezingChildWithParentNotInfozenState", context.getSession().getLanguage())});
                ConfigTrace.Trace(CFGMDLPRODUCTJPO, "ERROR: Context Model Version has parent evolution=" +  parentProductPid + " not in frozen state.");
                ConfigTrace.TraceOut(CFGMDLPRODUCTJPO);
                return 1;
            }
        } catch (Exception e) {
            throw new FrameworkException(e);
        }
        ConfigTrace.TraceOut(CFGMDLPRODUCTJPO);
        return returnStatus;
    }

    /**
     * Check child Model Version(s) of the context Model Version whether is in Frozen state.
     * <br><b>Program:</b><dd>JPO - checkChildInFrozen</dd>
     *
     * @param context the eMatrix <code>Context</code> object
     * @param args steamed data from Trigger Event
     * @throws Exception if the operation fails
     */
    public int checkChildInFrozen(Context context, String[] args) throws FrameworkException{
        int returnStatus = 0;
        ConfigTrace.TraceIn(CFGMDLPRODUCTJPO, "checkChildInFrozen");
        try {
            String sContextProductId = args[0];
            ConfigTrace.Trace(CFGMDLPRODUCTJPO, "checking whether child MV(s) is frozen when unfreezing MV=" + sContextProductId);
            Product product = new Product(sContextProductId);
            // Unfreezing is blocked while any child evolution is frozen, the reverse of the freeze
            // rule above. A null or empty child list passes.
            List<String> childProductPIDList = product.getChildPIDList(context);
            if(null != childProductPIDList && childProductPIDList.size() > 0){
                Iterator<String> ite = childProductPIDList.iterator();
                while(ite.hasNext()){
                    String childPid = ite.next();
                    // The loop stops at the first frozen child, so the error and the trace name
                    // only that child.
                    if(ConfigurationGovernanceCommon.isFrozenState(context, childPid)){
                        MqlUtil.mqlCommand(context, "error $1", new String[]{EnoviaResourceBundle.getProperty(context, SUITE_KEY,"CfgDictionaryMdl.Error.UnfreezingParentwithChildInfrozenState", context.getSession().getLanguage())});
                        ConfigTrace.Trace(CFGMDLPRODUCTJPO, "ERROR: Context Model Version has child evolution=" +  childPid + " in frozen state.");
                        ConfigTrace.TraceOut(CFGMDLPRODUCTJPO);
                        return 1;
                    }
                }
            }
        } catch (Exception e) {
            throw new FrameworkException(e);
        }
        ConfigTrace.TraceOut(CFGMDLPRODUCTJPO);
        return returnStatus;
    }

    /**
     * Check Incomplete Change objects has impacted on the context Model Version which to freeze.
     * <br><b>Program:</b><dd>JPO - checkIncompleteChanges</dd>
     *
     * @param context the eMatrix <code>Context</code> object
     * @param args steamed data from Trigger Event
     * @throws Exception if the operation fails
     */
    public int checkIncompleteChanges(Context context, String[] args) throws FrameworkException{
        int returnStatus = 0;
        ConfigTrace.TraceIn(CFGMDLPRODUCTJPO, "checkIncompleteChanges");
        try {
            String sContextProductId = args[0];
            ConfigTrace.Trace(CFGMDLPRODUCTJPO, "checking for an incomplete change object when freezing MV=" + sContextProductId);
            // Selects for the physical ID of the object on the from side of the Products
            // relationship and of the Main Product relationship, used to find the version's Model.
            final String SEL_PRODUCTS = "to["+PropertyUtil.getSchemaProperty(context, "relationship_Products") + "].from.physicalid";
            final String SEL_MAINPRODUCT = "to["+PropertyUtil.getSchemaProperty(context, "relationship_MainProduct") + "].from.physicalid";
            IConfigDictionaryAnalysisServices pAnaServices = (new ConfigurationNavFactory()).getIConfigDictionaryAnalysisServices();
            StringList selectStmts = new StringList(2);
            selectStmts.add("physicalid");
            selectStmts.add(SEL_PRODUCTS);
            selectStmts.add(SEL_MAINPRODUCT);
            DomainObject domProduct = new DomainObject(sContextProductId);
            // One select call fetches the version's own physical ID and both candidate Model IDs
            // together.
            BusinessObjectWithSelect boProduct = domProduct.select(context, selectStmts);
            String sPid_Product = boProduct.getSelectData("physicalid");
            String sPid_Model = boProduct.getSelectData(SEL_PRODUCTS);
            // The Model is taken from the Products relationship, and Main Product is used when
            // that select comes back empty.
            if(isNullOrEmpty(sPid_Model)){
                sPid_Model = boProduct.getSelectData(SEL_MAINPRODUCT);
            }
            ConfigTrace.Trace(CFGMDLPRODUCTJPO, "MVPID=" + sPid_Product + ";ModelPID=" + sPid_Model);
            // Returns a set of change object physical IDs that include this Model Version; it is
            // copied to a list below because the change-action factory takes a List.
            Set<String> changeObjectIDList = pAnaServices.getChangesIncludingExplicitlyModelVersion(context, sPid_Model, sPid_Product);
            ConfigTrace.Trace(CFGMDLPRODUCTJPO, "change object PIDs=" + changeObjectIDList);
            if(null != changeObjectIDList && !changeObjectIDList.isEmpty()){
                List<String> strObjList = new ArrayList<String>(changeObjectIDList);

                // Among those changes, any incomplete one blocks freezing: a single ID is enough
                // to raise the localized error and return 1.
                List<String> incompleteChangePIDs = ChangeActionFactory.CreateChangeActionFactory().getIncompleteChangeIdsFromInputPhysicalIdList(context, strObjList);

                ConfigTrace.Trace(CFGMDLPRODUCTJPO, "Incomplete Change Object PIDs=" + incompleteChangePIDs);
                if(null != incompleteChangePIDs && incompleteChangePIDs.size() > 0){
                    MqlUtil.mqlCommand(context, "error $1", new String[]{EnoviaResourceBundle.getProperty(context, SUITE_KEY,"CfgDictionaryMdl.Error.FreezingModelVersionWithIncompleteChange", context.getSession().getLanguage())});
                    ConfigTrace.Trace(CFGMDLPRODUCTJPO, "ERROR: Context Model Version has impacted change=" +  incompleteChangePIDs + " not in complete.");
                    ConfigTrace.TraceOut(CFGMDLPRODUCTJPO);
                    return 1;
                }
            }
        } catch (Exception e) {
            throw new FrameworkException(e);
        }
        ConfigTrace.TraceOut(CFGMDLPRODUCTJPO);
        return returnStatus;
    }

    /**
     * Does nothing; excluding obsolete Cfg rules for a new Model Version is done in initializeFCBOnProductsCreation.
     * <br><b>Program:</b><dd>JPO - excludesObsoleteRulesForNewModelVersion</dd>
     *
     * @param context the eMatrix <code>Context</code> object
     * @param args steamed data from Trigger Event
     * @throws Exception if the operation fails
     */
    public int excludesObsoleteRulesForNewModelVersion(Context context, String[] args) throws Exception {
        ConfigTrace.TraceIn(CFGMDLPRODUCTJPO, "excludesObsoleteRulesForNewModelVersion");
        // Only traces and returns 0, so this trigger always passes; autoPromoteContent behaves the
        // same way.
        ConfigTrace.Trace(CFGMDLPRODUCTJPO, "Completed in initializeFCBOnProductsCreation()");
        ConfigTrace.TraceOut(CFGMDLPRODUCTJPO);
        return 0;
    }

    /**
     * Does nothing; auto promotion of the Product Version is done in initializeFCBOnProductsCreation.
     * <br><b>Program:</b><dd>JPO - autoPromoteContent</dd>
     *
     * @param context the eMatrix <code>Context</code> object
     * @param args steamed data from Trigger Event
     * @throws Exception if the operation fails
     */
    public int autoPromoteContent(Context context, String[] args) throws Exception {
        ConfigTrace.TraceIn(CFGMDLPRODUCTJPO, "autoPromoteContent");
        ConfigTrace.Trace(CFGMDLPRODUCTJPO, "Completed in initializeFCBOnProductsCreation()");
        ConfigTrace.TraceOut(CFGMDLPRODUCTJPO);
        return 0;
    }

    /**
     * Create Product Version to Product Management State with all its contents
     * <br><b>Program:</b><dd>JPO - initializeFCBOnProductsCreation</dd>
     *
     * @param context the eMatrix <code>Context</code> object
     * @param args steamed data from Trigger Event
     * @throws Exception if the operation fails
     */
    public int initializeFCBOnProductsCreation(Context context, String[] args) throws Exception {
        ConfigTrace.TraceIn(CFGMDLPRODUCTJPO, "initializeFCBOnProductsCreation");
        try {
            // validate start
            if (args == null || args.length < 1) {
                // Missing args throw IllegalArgumentException, which the catch below traces and
                // rethrows unchanged.
                throw (new IllegalArgumentException());
            }
            // args[0] is the transaction history text; it is converted back to a String for
            // getHistoryMap.
            StringBuffer transactionHistoryData = new StringBuffer(args[0]);
            ConfigTrace.Trace(CFGMDLPRODUCTJPO, "Transaction history - "+transactionHistoryData.toString());
            if (transactionHistoryData == null || "".equals(transactionHistoryData)) {
                return 0;
            }
            /* Get Post Product Creation and Preliminary State List of Product Version Policy
                 * This will be used in checking if the product's current state is after Preliminary
             */
            String sProductPolicy = "policy_Product";
            // Product policy states obtained for state_ProductManagement with the flag false. A
            // version whose current state is not in this list is treated as still before Product
            // Management and is auto-promoted.
            List<String> listPostPreCreationStates = GovernanceModelerCommon.getPolicyStates(context, sProductPolicy, "state_ProductManagement", false);
            ConfigTrace.Trace(CFGMDLPRODUCTJPO, "AFTER_PRELIMINARY_STATE_LIST="+listPostPreCreationStates);

            /* Build a map for the business objects that satisfied the context's condition from Transaction History
             *
            */
            Map<String, List<String>> mapHistoryData = getHistoryMap(context, transactionHistoryData.toString());
            ConfigTrace.Trace(CFGMDLPRODUCTJPO, "BUS IDs' HISTORY MAP\n"+mapHistoryData);

            if(null != mapHistoryData && mapHistoryData.size() > 0){
                StringList listSelect = new StringList(1);
                listSelect.add(DomainObject.SELECT_CURRENT);
                Set<String> productVersionIDList = mapHistoryData.keySet();
                // The IDs are copied to a list for getBusDetails, so every current state is read
                // in a single call instead of one query per object.
                List<String> productVersionIDs = productVersionIDList.stream().collect(Collectors.toCollection(ArrayList<String>::new));
                Map<String, Map<String, String>> productVersionsMap = getBusDetails(context, productVersionIDs, listSelect, true);
                ConfigTrace.Trace(CFGMDLPRODUCTJPO, "objectids to update="+productVersionIDList);
                // When GOVIMPORTFCBODT is YES in any letter case, precomputed filter binary setup
                // is skipped for every version; any other value, or none, runs it for each
                // version.
                String strEnvValue = GovernanceModelerServices.getEnvValue(context, "GOVIMPORTFCBODT");
                ConfigTrace.Trace(CFGMDLPRODUCTJPO, "GOVIMPORTFCBODT="+strEnvValue);
                Iterator<String> ite = productVersionIDList.iterator();
                while(ite.hasNext()){ // loop through all Product Version
                    String productVersionID = ite.next();
                    Product product = new Product(productVersionID);
                    if(!"YES".equalsIgnoreCase(strEnvValue)){
                        product.initializePrecomputedFilterBinary(context);
                    }
                    Map<String, String> productDetails = productVersionsMap.get(productVersionID);
                    // Every ID must have an entry in productVersionsMap, because its current state
                    // is read straight from it.
                    String currentState = productDetails.get(DomainObject.SELECT_CURRENT);
                    ConfigTrace.Trace(CFGMDLPRODUCTJPO, "object's current state="+currentState);
                    // if the product is in Pre-Product-Management state, auto-promote to 'Product Management' and all its child
                    if(!listPostPreCreationStates.contains(currentState)){
                        AutoPromoteFirstRevision.promoteObjectToState(context, productVersionID, AutoPromoteFirstRevision.ObjectType.PRODUCTS);
                    }
                    // The IPMLCommandName global RPE and the prevent-obsolete-rule setting are
                    // read again for each version in the loop.
                    String strIPMLCommandName = PropertyUtil.getGlobalRPEValue(context, "IPMLCommandName");
                    ConfigTrace.Trace(CFGMDLPRODUCTJPO, "strIPMLCommandName="+ strIPMLCommandName);
                    boolean isPreventObsoleteRulePropagation = GovernanceModelerServices.isPreventObsoleteRulePropagationEnabled(context);
                    ConfigTrace.Trace(CFGMDLPRODUCTJPO, "isPreventObsoleteRulePropagationEnabled="+isPreventObsoleteRulePropagation);

                    // Obsolete configuration rules are removed only when no IPMLCommandName RPE is
                    // set and the prevent setting is enabled; otherwise the step is skipped and
                    // traced.
                    if(isNullOrEmpty(strIPMLCommandName) && isPreventObsoleteRulePropagation){ // Not 3dxml Import
                        product.removeObsoleteCfgRules(context);
                    }else{
                        ConfigTrace.Trace(CFGMDLPRODUCTJPO, "Skip removing 'exclude obsolete rules operation' because this is a 3dxml exchange.");
                    }
                }
            }
        } catch (Exception e) {
            // The throw bypasses the TraceOut at the end, so the trace is closed here. The
            // original exception is rethrown unchanged.
            ConfigTrace.Trace(CFGMDLPRODUCTJPO, "ERROR : "+e.getMessage());
            ConfigTrace.TraceOut(CFGMDLPRODUCTJPO);
            throw e;
        }
        ConfigTrace.TraceOut(CFGMDLPRODUCTJPO);
        return 0;
    }

    /**
     * Get any bus's policy to do checking before create history list for Product Versions
     * @param context the eMatrix <code>Context</code> object
     * @param strBusId bus's PID
     * @return policy
     */
    private String getObjectPolicy(Context context, String strBusId) throws Exception{
        ConfigTrace.TraceIn(CFGMDLPRODUCTJPO, "getObjectPolicy");
        // Reads the policy name via SELECT_POLICY on a DomainObject built from the given ID.
        DomainObject dobj = DomainObject.newInstance(context, strBusId);
        String strBusPolicy = dobj.getInfo(context, DomainObject.SELECT_POLICY);
        ConfigTrace.TraceOut(CFGMDLPRODUCTJPO);
        return strBusPolicy;
    }

    /**
     * Build Map each Product Version's IDs to it's History List
     * Used by {@link #initializeFCBOnProductsCreation(Context, String[])}
     * @param context the eMatrix <code>Context</code> object
     * @param strHistoryText the Product Version object sent from Transaction History
     * @return Map<String, List<String>>
     */
    private Map<String, List<String>> getHistoryMap(Context context, String strHistoryText) throws Exception{
        ConfigTrace.TraceIn(CFGMDLPRODUCTJPO, "getHistoryMap");
        ConfigTrace.Trace(CFGMDLPRODUCTJPO, "transaction history=\n"+strHistoryText);
        // The text is read as one block per object. A block begins at any line containing "id="
        // anywhere and runs until the next such line or the end of the text. The flags below
        // record which events appeared in the current block.
        Map<String, List<String>> mapHistoryData = null;
        List<String> listIDHistory = null; // save each object History List
        String strCurrentID = null; // save current ID
        boolean hasCreate = false;
        boolean hasModify = false;
        boolean hasConnect = false;
        // Set only when a create line names a non-blank revisioned from: or copied from: source,
        // with strDevType recording which of the two it was.
        boolean isNewRevOrDer = false; // i.e. new revision or derivation
        boolean hasConnProducts = false;
        boolean hasConnMainDerived = false;
        boolean hasConnDerived = false;
        boolean hasConnMainProduct = false;
        boolean isBO = false;
        String strDevType = null; // save Derived Type
        try{
            // Null or empty text returns null, not an empty map.
            if(!isNullOrEmpty(strHistoryText)){
                mapHistoryData = new HashMap<String, List<String>>();
                BufferedReader br = new BufferedReader(new StringReader(strHistoryText));
                String strLine = br.readLine();
                while(strLine !=null){

                    ConfigTrace.Trace(CFGMDLPRODUCTJPO, "line="+strLine);
                    // Lines before the first id line have no list to go into; they only produce
                    // the warning trace below.
                    if(strLine.indexOf("id=") > -1 && null == listIDHistory ){
                        listIDHistory = new ArrayList<String>();
                    }
                    // A line counts as a create event if it holds history=create, or holds create
                    // together with revisioned from: or copied from:.
                    if(strLine.indexOf("history=create") > -1
                            || (strLine.indexOf("create") > -1 && strLine.indexOf("revisioned from:") > -1)
                            || (strLine.indexOf("create") > -1 && strLine.indexOf("copied from:") > -1)){
                        hasCreate = true;
                        ConfigTrace.Trace(CFGMDLPRODUCTJPO, "has history=create");
                        if(strLine.indexOf("revisioned from:") > -1){
                            // 16 is the length of "revisioned from:", so the substring is the text
                            // after the label: "create revisioned from: A 1" yields "A 1" after
                            // trim. A blank remainder leaves isNewRevOrDer false.
                            String strRevisionedFrom = strLine.substring(strLine.indexOf("revisioned from:")+16, strLine.length()).trim();
                            if(!isNullOrEmpty(strRevisionedFrom)){
                                isNewRevOrDer = true;
                                strDevType = "Revision";
                                ConfigTrace.Trace(CFGMDLPRODUCTJPO, "Derivation Type="+strDevType+"; is a new revision / derivation of: "+strRevisionedFrom);
                            }
                        }else if(strLine.indexOf("copied from:") > -1){
                            // 12 is the length of "copied from:"; a non-blank source marks the
                            // block as a Derivation.
                            String strCopiedFrom = strLine.substring(strLine.indexOf("copied from:")+12, strLine.length()).trim();
                            if(!isNullOrEmpty(strCopiedFrom)){
                                isNewRevOrDer = true;
                                strDevType = "Derivation";
                                ConfigTrace.Trace(CFGMDLPRODUCTJPO, "Derivation Type="+strDevType+"; is a new revision / derivation of: "+strCopiedFrom);
                            }
                        }

                    }
                    // Each flag stays true for the rest of the block once set. "connect Main
                    // Product" and "connect Products" are distinct substrings, so neither line
                    // sets the other's flag.
                    if(strLine.indexOf("type=businessobject")>-1 )
                        isBO = true;
                    if(strLine.indexOf("history=modify") > -1)
                        hasModify = true;
                    if(strLine.indexOf("history=connect") > -1)
                        hasConnect = true;
                    if(strLine.indexOf("connect Main Product") > -1)
                        hasConnMainProduct = true;
                    if(strLine.indexOf("connect Products") > -1)
                        hasConnProducts = true;
                    if(strLine.indexOf("connect Main Derived") > -1)
                        hasConnMainDerived = true;
                    if(strLine.indexOf("connect Derived") > -1)
                        hasConnDerived = true;
                    if(null != listIDHistory){
                        listIDHistory.add(strLine.trim());
                    }else{
                        ConfigTrace.TraceIn(CFGMDLPRODUCTJPO, "WARNING: TRANSACTION HISTORY DOES NOT START WITH ID");
                    }
                    // Reading one line ahead lets the current block be closed when the next line
                    // starts a new object, or when the text ends and strLine is null.
                    strLine = br.readLine(); // get next line to process if it's new ID line
                    // check and put into map
                    if((null != strLine && strLine.indexOf("id=") > -1) || null == strLine){
                        // check if has ID and create and is a Product object
                        if(null != listIDHistory && !listIDHistory.isEmpty()){
                            ConfigTrace.Trace(CFGMDLPRODUCTJPO, "saves object's history...");
                            // Only blocks with a type=businessobject line qualify. A block is kept
                            // on create plus a Main Product connection, or on create or connect
                            // plus a revision or derivation source plus a Products connection plus
                            // a Derived or Main Derived connection.
                            if(isBO){

                                ConfigTrace.Trace(CFGMDLPRODUCTJPO, "currID "+listIDHistory.get(0));
                                StringBuffer debugInfo = new StringBuffer(100);
                                debugInfo.append("CreateEvent=").append(hasCreate);
                                debugInfo.append("; ModifyEvent=").append(hasModify);
                                debugInfo.append("; ConnectEvent=").append(hasConnect);
                                debugInfo.append("; NewRevision/Derivation=").append(isNewRevOrDer);
                                debugInfo.append("; ConnProducts=").append(hasConnProducts);
                                debugInfo.append("; ConnMainDerived=").append(hasConnMainDerived);
                                debugInfo.append("; ConnMainProduct=").append(hasConnMainProduct);
                                debugInfo.append("; ConnDerived=").append(hasConnDerived);
                                ConfigTrace.Trace(CFGMDLPRODUCTJPO, debugInfo.toString());
                                if((hasCreate && hasConnMainProduct) //in case: create Product Version
                                        || (//in case: Product Version with main feature or unbound feature connected
                                                (hasCreate || hasConnect) //has create or connect
                                                && isNewRevOrDer //has relationship new revision or derivation
                                                && hasConnProducts // connectProducts
                                                && (hasConnMainDerived || hasConnDerived ) // connect Derived / Main Derived
                                        )){
                                    strCurrentID = listIDHistory.get(0); // update strCurrentID
                                    // The key is the text after the first "id=" in the block's
                                    // first line, with +3 skipping those three characters:
                                    // "id=123" gives "123". A later block with the same ID
                                    // replaces the earlier one.
                                    strCurrentID = strCurrentID.substring(strCurrentID.indexOf("id=")+3,strCurrentID.length()); // get real product version id
                                    mapHistoryData.put(strCurrentID, listIDHistory);
                                }
                            }
                        }
                        if(null != strLine && strLine.indexOf("id=") > -1){
                            // The list and every flag are reset only when a new id line follows,
                            // so each block is judged on its own lines.
                            listIDHistory = new ArrayList<String>();// reset Product Version History List
                            hasCreate = false; // reset all
                            hasModify = false;
                            hasConnect = false;
                            isNewRevOrDer = false;
                            hasConnProducts = false;
                            hasConnMainDerived= false;
                            hasConnDerived= false;
                            hasConnMainProduct = false;
                            isBO = false;
                            ConfigTrace.Trace(CFGMDLPRODUCTJPO, "starts new object history list");
                            ConfigTrace.Trace(CFGMDLPRODUCTJPO, "ID line="+strLine);
                        }
                    }
                }
                br.close();
            }
        }catch(Exception e){
            // Any read or parse failure reaches the caller wrapped in a plain Exception.
            throw new Exception(e);
        }
        ConfigTrace.TraceOut(CFGMDLPRODUCTJPO);
        return mapHistoryData;
    }

    /**
     * Checks whether the context Model Version's Product Configurations and Model Types all are in Obsolete state:
     * <br><b>Program:</b><dd>JPO - checkPCsNotInObsolete</dd>
     *
     * @param context the eMatrix <code>Context</code> object
     * @param args steamed data from Trigger Event
     * @throws Exception if the operation fails
     */
    public int checkPCsNotInObsolete(Context context, String[] args) throws Exception{

        ConfigTrace.TraceIn(CFGMDLPRODUCTJPO, "checkPCsNotInObsolete");
        // args[0] is the Model Version being made obsolete; it is read before the try block.
        String sContextProductId = args[0];
        ConfigTrace.Trace(CFGMDLPRODUCTJPO, "Context Model Version ID="+sContextProductId);
        int status = 0;
        try {
            Product mv = new Product(sContextProductId);
            // Any Product Configuration not yet Obsolete blocks the event. The error text is the
            // localized message followed by ": " and the list's toString, for example "...: [PC-A,
            // PC-B]".
            MapList mlPCsNotObsolete = mv.getProductConfigurationsNotObsolete(context, null);
            if(null != mlPCsNotObsolete && mlPCsNotObsolete.size() > 0 ){
                ConfigTrace.Trace(CFGMDLPRODUCTJPO, "ERROR: MV " + sContextProductId + " has Product Configuration(s) not in Obsolete="+ mlPCsNotObsolete);
                List<String> listName = new ArrayList<String>(mlPCsNotObsolete.size());
                for(int i=0; i < mlPCsNotObsolete.size(); i++){
                    Map<String,String> mapPC = (Map<String,String>)mlPCsNotObsolete.get(i);
                    listName.add(mapPC.get(DomainObject.SELECT_NAME));
                }

                // Uses the CfgDictionaryMdlStringResource bundle with the context locale, unlike
                // the other handlers, which use SUITE_KEY with the session language.
                StringBuffer errorMessage = new StringBuffer(EnoviaResourceBundle.getProperty(context, "CfgDictionaryMdlStringResource", context.getLocale(), "CfgDictionaryMdl.Error.ModelVersionHasNotObsoletePCs"));
                errorMessage.append(": ");
                errorMessage.append(listName);
                MqlUtil.mqlCommand(context, "error $1", new String[]{errorMessage.toString()});
                return 1;
            }
            // Model types are checked only after the configurations pass, so at most one error is
            // raised per call. The where clause current!=Obsolete picks those not yet Obsolete.
            MapList mlModelTypesNotObsolete = mv.getModelTypes(context, null, null, "current!=Obsolete");
            if(null != mlModelTypesNotObsolete && mlModelTypesNotObsolete.size() > 0 ){
                ConfigTrace.Trace(CFGMDLPRODUCTJPO, "ERROR: MV " + sContextProductId + " has Model Type(s) not in Obsolete=" + mlModelTypesNotObsolete);
                List<String> listName = new ArrayList<String>(mlModelTypesNotObsolete.size());
                for(int i=0; i < mlModelTypesNotObsolete.size(); i++){
                    Map<String,String> mapMT = (Map<String,String>)mlModelTypesNotObsolete.get(i);
                    listName.add(mapMT.get(DomainObject.SELECT_NAME));
                }

                StringBuffer errorMessage = new StringBuffer(EnoviaResourceBundle.getProperty(context, "CfgDictionaryMdlStringResource", context.getLocale(), "CfgDictionaryMdl.Error.ModelVersionHasNotObsoleteMTs"));
                errorMessage.append(": ");
                errorMessage.append(listName);
                MqlUtil.mqlCommand(context, "error $1", new String[]{errorMessage.toString()});
                return 1;
            }

        } catch (Exception e) {
            status = 1;
            throw new Exception(e);
        } finally {
            // TraceOut runs on every exit here, including the early returns of 1 and the rethrown
            // exception.
            ConfigTrace.TraceOut(CFGMDLPRODUCTJPO);
        }
        return status;
    }
}
