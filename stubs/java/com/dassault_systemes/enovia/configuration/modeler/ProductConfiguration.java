package com.dassault_systemes.enovia.configuration.modeler;

import com.matrixone.apps.domain.util.FrameworkException;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import matrix.db.Context;
import matrix.db.MemoryDatabase;
import matrix.db.MemoryDatabase.Item;

/**
 * STAND-IN, not the platform: a Product Configuration on the stand-in's database. Its selections
 * are its Selected Options connections, each pointing at a connection of the dictionary.
 */
public class ProductConfiguration extends ConfigurationGovernanceCommon {

	public ProductConfiguration() {
	}

	public ProductConfiguration(String id) {
		super(id);
	}

	private static List<Item> selections(Context context, String id) throws FrameworkException {
		MemoryDatabase database = context.getDatabase();
		List<Item> selected = new ArrayList<>();
		for (Item rel : database.connections(id, schema("relationship_SelectedOptions"), true)) {
			selected.add(database.item(rel.to));
		}
		return selected;
	}

	public boolean isListPriceUpToDate(Context context) throws FrameworkException {
		return !"TRUE".equalsIgnoreCase(getInfo(context, "attribute[" + schema("attribute_RecomputeListPrice") + "]"));
	}

	public void setRecomputeListPriceStatus(Context context, boolean recompute) throws FrameworkException {
		context.getDatabase().setAttribute(getObjectId(context), schema("attribute_RecomputeListPrice"), recompute ? "TRUE" : "FALSE");
	}

	/** Sums the List Price of the objects its selections point at, writes it and clears the flag. */
	public void recomputeListPrice(Context context, boolean autoCompute) throws FrameworkException {
		MemoryDatabase database = context.getDatabase();
		double sum = 0;
		for (Item selected : selections(context, getObjectId(context))) {
			String price = database.item(selected.to).attribute(schema("attribute_ListPrice"));
			if (!price.isEmpty()) sum += Double.parseDouble(price);
		}
		database.setAttribute(getObjectId(context), schema("attribute_ListPrice"), String.valueOf(sum));
		setRecomputeListPriceStatus(context, false);
	}

	/** Writes its selections as its Filter Binary. */
	public void updateFilterBinaries(Context context) throws FrameworkException {
		context.getDatabase().setAttribute(getObjectId(context), schema("attribute_FilterBinary"),
				"SELECTED:" + String.join(",", getCfgStuctureRelPIDsAsSOs(context)));
	}

	public List<String> getCfgStuctureRelPIDsAsSOs(Context context) throws FrameworkException {
		return selections(context, getObjectId(context)).stream().map(i -> i.id).collect(Collectors.toList());
	}

	public List<String> getInactiveVariesByRelPIDAsSOs(Context context) throws FrameworkException {
		return selections(context, getObjectId(context)).stream()
				.filter(i -> i.type.equals(schema("relationship_InactiveVariesBy"))).map(i -> i.id).collect(Collectors.toList());
	}

	/** Every connection its Model Type selects is selected too; true without a Model Type. */
	public boolean isSync(Context context) throws FrameworkException {
		List<Item> modelTypes = context.getDatabase().connections(getObjectId(context), schema("relationship_ConfigurationModelType"), true);
		return modelTypes.isEmpty()
				|| selections(context, getObjectId(context)).containsAll(selections(context, modelTypes.get(0).to));
	}

	public String getContextProductObjectId(Context context) throws FrameworkException {
		return getContextObjectId(context);
	}

	/** Flags the configurations that select a connection of each design variant. */
	public void setRecomputeListPriceTrueOnInactiveDesignVariant(Context context, String[] variantIds, boolean active)
			throws FrameworkException {
		MemoryDatabase database = context.getDatabase();
		for (String variantId : variantIds) {
			for (Item rel : database.connections(variantId, null, null)) {
				for (Item selection : database.connections(rel.id, schema("relationship_SelectedOptions"), false)) {
					new ProductConfiguration(selection.from).setRecomputeListPriceStatus(context, true);
				}
			}
		}
	}
}
