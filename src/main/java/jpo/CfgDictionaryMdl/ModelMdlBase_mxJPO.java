package jpo.CfgDictionaryMdl;

import com.dassault_systemes.enovia.configuration.modeler.Enum.FrozenFCBType;
import com.dassault_systemes.enovia.configuration.modeler.Model;
import com.dassault_systemes.enovia.governance.modeler.AutoPromoteFirstRevision;
import com.dassault_systemes.enovia.governance.modeler.GovernanceModelerServices;
import com.dassault_systemes.vplm.config.appservices.interfaces.ConfigTrace;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PropertyUtil;

import matrix.db.Context;

/**
 * This class is for CfgDictionaryMdl Model type programs
 */
public class ModelMdlBase_mxJPO extends Model {

	/**
	 * Trace category shared by every method of this class.
	 */
	private final String CFGMDLMODELJPO = "CFGMDLMODELJPO";
	private static final long serialVersionUID = 8549281146927004085L;

	/**
	 * This is default constructor.
	 * 
	 * @throws Exception
	 *             if operation fails.
	 * @grant DS
	 */
	public ModelMdlBase_mxJPO() throws Exception {
		// Nothing to do.
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            object id to check.
	 * @throws Exception
	 *             if the operation fails.
	 * 
	 * @grant DS
	 */
	public ModelMdlBase_mxJPO(Context context, String[] args) throws Exception {
		// Check if argument passed is null
		if (args != null && args.length > 0) {
			// Only the first argument is used as the object id; a null or empty array leaves the
			// id unset.
			setId(args[0]);
		}
	}

	/**
	 * This method prevents Deletion, if related Candidate Items are present
	 * 
	 * @param context
	 *            -
	 * @param args
	 *            - Model Id of Context
	 * @throws FrameworkException
	 */
	public int checkForRelatedCandidateItems(Context context, String[] args) throws FrameworkException {
		ConfigTrace.TraceIn(CFGMDLMODELJPO, "checkForRelatedCandidateItems");
		int iReturn = 0;
		try {
			String modelId = args[0];

			Model model = new Model(modelId);
			boolean hasRelCandidateItems = model.hasRelatedCandidateItems(context);
			// Deleting a model is refused while related Candidate Items exist.
			if (hasRelCandidateItems == true) {
				String message = EnoviaResourceBundle.getProperty(context, "CfgDictionaryMdlStringResource",
						context.getLocale(), "CfgDictionaryMdl.Error.DeleteModelCheckAgainstCandidateItems");
				iReturn = 1;
				MqlUtil.mqlCommand(context, "error $1", new String[] { message });
				// The trace is closed here because the early return skips the TraceOut at the end
				// of the method.
				ConfigTrace.TraceOut(CFGMDLMODELJPO);
				return iReturn;
			}
		} catch (Exception e) {
			throw new FrameworkException(e.getMessage());
		}
		ConfigTrace.TraceOut(CFGMDLMODELJPO);
		return iReturn;
	}

	/**
	 * This method checks Composition matrix enablement
	 * 
	 * @param context
	 *            -
	 * @param args
	 *            - Context Object Id
	 */
	public int isCompositionMatrixEnabled(Context context, String[] args) throws FrameworkException {
		ConfigTrace.TraceIn(CFGMDLMODELJPO, "isCompositionMatrixEnabled");
		int iReturn = 0;
		try {
			// A model template relationship can only be established when Composition Matrix is
			// enabled.
			boolean compositionMatrixEnabled = GovernanceModelerServices.isCompositionMatrixEnabled(context);
			if (!compositionMatrixEnabled) {
				String message = EnoviaResourceBundle.getProperty(context, "CfgDictionaryMdlStringResource",
						context.getLocale(),
						"CfgDictionaryMdl.Error.EstablishModelTemplateRelationCompMatrixNotEnabled");
				iReturn = 1;
				MqlUtil.mqlCommand(context, "error $1", new String[] { message });
				ConfigTrace.TraceOut(CFGMDLMODELJPO);
				return iReturn;
			}
		} catch (Exception e) {
			throw new FrameworkException(e.getMessage());
		}
		ConfigTrace.TraceOut(CFGMDLMODELJPO);
		return iReturn;
	}

	/**
	 * The trigger method to trigger autoPromotion of Model Objects & its content.
	 * Only Model objects governed by the Model policy are promoted.
	 * 
	 * @param context
	 *            - The Matrix context object
	 * @param args
	 *            - String[] Array of arguments
	 * @returns int.
	 * @throws Exception
	 * */
	public int autoPromoteContent(Context context, String[] args) throws Exception {

		ConfigTrace.TraceIn(CFGMDLMODELJPO, "autoPromoteContent");
		try {
			// A missing model id is a caller error, while a null first element is only traced and
			// the trigger succeeds.
			if (args == null || args.length < 1) {
				throw (new IllegalArgumentException());
			}
			String modelId = args[0];
			if (modelId != null) {
				ConfigTrace.Trace(CFGMDLMODELJPO, "Model ID - " + modelId);
				String policy = getObjectPolicy(context, modelId);
				ConfigTrace.Trace(CFGMDLMODELJPO, "Policy - " + policy);

				// Models governed by any other policy pass the trigger without being promoted.
				if (PropertyUtil.getSchemaProperty(context, "policy_Model").equals(policy)) {
					// Calling method to promote content
					AutoPromoteFirstRevision.promoteObjectToState(context, modelId,
							AutoPromoteFirstRevision.ObjectType.MODEL);
				}
			} else {
				ConfigTrace.Trace(CFGMDLMODELJPO, "Model ID found as null");
			}

		} catch (Exception ex) {
			ConfigTrace.Trace(CFGMDLMODELJPO, "ERROR : " + ex.getMessage());
			// The trace is closed before rethrowing, so the exception reaches the caller with its
			// original type.
			ConfigTrace.TraceOut(CFGMDLMODELJPO);
			throw ex;
		}
		ConfigTrace.TraceOut(CFGMDLMODELJPO);
		return 0;
	}

	/**
	 * To get the Current Policy of the Object
	 * 
	 * @param context
	 *            the Matrix context object
	 * @param modelId
	 *            the model object id
	 *
	 * @return the policy of the object from the DB.
	 * @exception Exception
	 */
	private String getObjectPolicy(Context context, String modelId) throws Exception {
		ConfigTrace.TraceIn(CFGMDLMODELJPO, "getObjectPolicy");
		// Reads the policy name straight from the database.
		DomainObject model = DomainObject.newInstance(context, modelId);
		String policy = model.getInfo(context, "policy");
		ConfigTrace.TraceOut(CFGMDLMODELJPO);

		return policy;
	}

	/**
	 * This method updates the frozen FCB information of a model for the given
	 * type. The operation "ADD" adds, any other value removes.
	 * 
	 * @param context
	 *            -
	 * @param args
	 *            - 0 : Model object Id, 1 : frozen FCB type, 2 : operation
	 * @throws FrameworkException
	 */
	public int updateFrozenFCB(Context context, String[] args) throws FrameworkException {
		ConfigTrace.TraceIn(CFGMDLMODELJPO, "updateFrozenFCB");
		int iReturn = 0;
		try {
			String modelId = args[0];
			String type = args[1];
			String operation = args[2];
			ConfigTrace.Trace(CFGMDLMODELJPO, "type=" + type);
			ConfigTrace.Trace(CFGMDLMODELJPO, "objectid=" + modelId);
			ConfigTrace.Trace(CFGMDLMODELJPO, "operation=" + operation);
			// Only the id and the type are checked; the operation is not validated, and any value
			// other than ADD removes.
			if (isNullOrEmpty(modelId) || isNullOrEmpty(type) || isNullOrEmpty(type)) {
				String message = EnoviaResourceBundle.getProperty(context, "CfgDictionaryMdlStringResource",
						context.getLocale(), "CfgDictionaryMdl.Error.InputUpdateFrozenFCB");
				iReturn = 1;
				MqlUtil.mqlCommand(context, "error $1", new String[] { message });
				ConfigTrace.TraceOut(CFGMDLMODELJPO);
				return iReturn;
			}

			Model model = new Model();
			// Converts the type text to its enum value before use, and an unrecognized value fails
			// this step.
			FrozenFCBType frozenFCBType = FrozenFCBType.fromValue(type);
			// The comparison ignores case, so "add" and "Add" also add, and a null operation means
			// remove.
			boolean isAddOperation = "ADD".equalsIgnoreCase(operation);
			model.updateFrozenFCB(context, modelId, frozenFCBType, isAddOperation);

		} catch (Exception e) {
			// Failures are rethrown with their message only; the trace is left open on this path.
			throw new FrameworkException(e.getMessage());
		}
		ConfigTrace.TraceOut(CFGMDLMODELJPO);
		return iReturn;
	}
}
