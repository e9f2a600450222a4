package example;

import jpo.CfgDictionaryMdl.ModelTypeMdl_mxJPO;
import matrix.db.Context;
import matrix.db.MemoryDatabase;

/**
 * Does the server's part for one trigger, on the platform stand-in: a Model Type with a parent
 * evolution is frozen, once with the parent in InWork and once with it in Frozen.
 */
public class FreezeModelTypeExample {

	public static void main(String[] args) throws Exception {
		// Each pass builds its own Context, so the error printed for the InWork run cannot carry
		// into the Frozen run.
		for (String parentState : new String[] { "InWork", "Frozen" }) {
			Context context = new Context();
			MemoryDatabase database = context.getDatabase();
			String parent = database.createObject("Model Type", "MT-1", "A", "Model Type");
			String child = database.createObject("Model Type", "MT-1", "B", "Model Type");
			database.connect("Evolution", parent, child);
			database.setState(parent, parentState);

			String[] triggerArgs = { child };
			// The trigger arguments hold only the child's id. The same array goes to both the
			// constructor and the check. With the parent InWork the check returns 1; with it
			// Frozen it returns 0.
			int code = new ModelTypeMdl_mxJPO(context, triggerArgs).checkParentNotInFrozen(context, triggerArgs);
			System.out.println("parent in " + parentState + ": checkParentNotInFrozen returned " + code
					+ (context.getErrors().isEmpty() ? "" : ", MQL error: " + context.getErrors()));
		}
	}
}
