package matrix.db;

import java.util.ArrayList;

/**
 * STAND-IN, not the platform: the select results of several connections.
 */
public class RelationshipWithSelectList extends ArrayList<RelationshipWithSelect> {
}
