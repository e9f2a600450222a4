package com.dassault_systemes.enovia.configuration.modeler;

import com.dassault_systemes.enovia.configuration.modeler.util.VersionGraphUtil;
import com.dassault_systemes.enovia.versioning.util.ENOVersioningSemanticRelationType;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.MemoryDatabase;
import matrix.db.MemoryDatabase.Item;
import matrix.util.StringList;

/**
 * STAND-IN, not the platform: a Model Version (Product) on the stand-in's database. Its Model is
 * the from end of its Products or Main Product connection; its structure is what its Model and
 * itself reach through Configuration Features, Configuration Options and Varies By.
 */
public class Product extends ConfigurationGovernanceCommon {

	public Product() {
	}

	public Product(String id) {
		super(id);
	}

	public Product(BusinessObject object) {
		super(object);
	}

	/** The physicalid of the Model over Products, else Main Product; "" where none. */
	public String getModelPID(Context context) throws FrameworkException {
		MemoryDatabase database = context.getDatabase();
		for (String relationship : List.of(schema("relationship_Products"), schema("relationship_MainProduct"))) {
			List<Item> rels = database.connections(getObjectId(context), relationship, false);
			if (!rels.isEmpty()) return rels.get(0).from;
		}
		return "";
	}

	/** physicalid, id, type, name and the selects of the Model; an empty map where none. */
	@SuppressWarnings("rawtypes")
	public Map getModelDetails(Context context, StringList selects) throws FrameworkException {
		String modelPid = getModelPID(context);
		if (modelPid.isEmpty()) return new HashMap();
		StringList all = new StringList();
		all.addAll(List.of("physicalid", DomainObject.SELECT_ID, DomainObject.SELECT_TYPE, DomainObject.SELECT_NAME));
		if (selects != null) all.addAll(selects);
		return new DomainObject(modelPid).getInfo(context, all);
	}

	/** A filter expression naming the model and the version. */
	public String buildXMLFilterExpression(Context context, String modelPid, String productId) throws FrameworkException {
		return "<CfgFilter model=\"" + modelPid + "\" version=\"" + context.getDatabase().item(productId).id + "\"/>";
	}

	private List<String> roots(Context context) throws FrameworkException {
		List<String> roots = new ArrayList<>(List.of(getObjectId(context)));
		String modelPid = getModelPID(context);
		if (!modelPid.isEmpty()) roots.add(modelPid);
		return roots;
	}

	/** The structure kept by the compiled binary, its objects matching the where clause. */
	public MapList getCfgFeatureStructure(Context context, StringList types, StringList objectSelects, String where,
			StringList relationshipSelects, String compiledBinary, short level, boolean expandAll) throws FrameworkException {
		return structure(context, roots(context), compiledBinary, where);
	}

	/** The structure kept by the compiled binary. */
	public MapList getCfgFeatureStructure(Context context, StringList objectSelects, StringList relationshipSelects,
			String compiledBinary, short level, boolean expandAll) throws FrameworkException {
		return structure(context, roots(context), compiledBinary, null);
	}

	public void removeVariantValues(Context context, String[] valueIds) throws FrameworkException {
		removeFromAllocations(context, valueIds);
	}

	public void removeVariabilityOptions(Context context, String[] optionIds) throws FrameworkException {
		removeFromAllocations(context, optionIds);
	}

	/** Takes this version out of the connections that allocate the objects to it. */
	private void removeFromAllocations(Context context, String[] ids) throws FrameworkException {
		for (String id : ids) {
			removeVersion(context.getDatabase().connections(id, null, false), getObjectId(context));
		}
	}

	public boolean isLeaf(Context context, StringList relationshipTypes) throws FrameworkException {
		return getChildPIDList(context).isEmpty();
	}

	public String getParentPID(Context context) throws FrameworkException {
		return VersionGraphUtil.getParentPID(context, getObjectId(context));
	}

	/** Its Evolution and Derivative children. */
	public List<String> getChildPIDList(Context context) throws FrameworkException {
		return VersionGraphUtil.getChildPIDList(context, getObjectId(context),
				List.of(ENOVersioningSemanticRelationType.EVOLUTION, ENOVersioningSemanticRelationType.DERIVATIVE));
	}

	/** Adds this version beside the old one on the rule connections effective for the old one. */
	public void copyInclusionExclusionRules(Context context, String oldProductId) throws FrameworkException {
		MemoryDatabase database = context.getDatabase();
		String oldPid = database.item(oldProductId).id, newPid = getObjectId(context);
		for (Item rel : database.connections()) {
			List<String> versions = versions(rel);
			if (rel.type.equals(schema("relationship_ConfigurationRules")) && versions.contains(oldPid) && !versions.contains(newPid)) {
				versions.add(newPid);
				writeVersions(rel, versions);
			}
		}
	}

	/** Flags or clears Recompute List Price on its Product Configurations. */
	public void setRecomputeListPriceOnPCs(Context context, boolean recompute) throws FrameworkException {
		for (Object row : related(context, schema("relationship_ProductConfiguration"), null, null)) {
			new ProductConfiguration((String) ((Map<?, ?>) row).get("id")).setRecomputeListPriceStatus(context, recompute);
		}
	}

	/** Writes the connections effective for this version as its Precomputed Filter Binary. */
	public void initializePrecomputedFilterBinary(Context context) throws FrameworkException {
		String pid = getObjectId(context);
		List<String> rels = structureConnections(context, roots(context), "VERSION:" + pid);
		context.getDatabase().setAttribute(pid, schema("attribute_PrecomputedFilterBinary"), "VERSION:" + pid + ":" + String.join(",", rels));
	}

	/** Takes this version out of the connections of its Model's Obsolete rules. */
	public void removeObsoleteCfgRules(Context context) throws FrameworkException {
		MemoryDatabase database = context.getDatabase();
		List<Item> obsolete = new ArrayList<>();
		for (Item rel : database.connections(getModelPID(context), schema("relationship_ConfigurationRules"), true)) {
			if ("Obsolete".equals(database.item(rel.to).current)) obsolete.add(rel);
		}
		removeVersion(obsolete, getObjectId(context));
	}

	public MapList getProductConfigurationsNotObsolete(Context context, String where) throws FrameworkException {
		String notObsolete = "current != Obsolete";
		return related(context, schema("relationship_ProductConfiguration"), null,
				isNullOrEmpty(where) ? notObsolete : notObsolete + " && (" + where + ")");
	}

	public MapList getModelTypes(Context context, StringList objectSelects, StringList relationshipSelects, String where)
			throws FrameworkException {
		return related(context, schema("relationship_ConfigurationModelType"), null, where);
	}
}
