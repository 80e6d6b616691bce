/*
 * Persists a tree of named catalogs in which each row links to its parent and a name may appear
 * only once under a parent. getFullPath climbs the parent links to build a slash-separated path.
 * getFromPath works downward: it starts at the root row and runs one query per path segment to
 * find the child with that name.
 */
package com.zenridor.hibernate;

import java.io.Serializable;
import java.util.List;
import java.util.StringTokenizer;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

@Entity
@Table(uniqueConstraints={@UniqueConstraint(columnNames={"name", "parent"})})
public class Catalog implements Serializable {
	// Id of the root catalog. getFromPath always starts its walk from this row.
	private static final int rootId = 1;
	
	@Id
	@GeneratedValue(strategy=GenerationType.AUTO)
	private int id;
	private String name;
	@ManyToOne
	private Catalog parent;
	private int seq;
	
	public String toString() {
		return "Catalog: " + id + ", n: " + name + ", s: " + seq;
	}
	// Recursive. The root, which has no parent, gives "/". Its child "docs" gives "/docs", and
	// that child's child "a" gives "/docs/a". The check below stops the root's "/" from becoming
	// "//docs".
	public String getFullPath() {
		String fp;
		if (parent == null) fp = "/";
		else {
			String p = parent.getFullPath();
			if (!"/".equals(p))	p += "/";
			fp = p + name;
		}
		return fp;
	}
	
	public static Catalog getFromPath(Session session, String path) {
		// The tokenizer skips empty segments, so "docs/a", "/docs/a" and "/docs//a" all resolve
		// the same way.
		StringTokenizer st = new StringTokenizer(path, "/");
		Catalog p = (Catalog)session.load(Catalog.class, rootId);
		if ("/".equals(path)) return p;
	    while (st.hasMoreTokens()) {
	    	Criterion cr;
	    	if (p == null) cr =	Restrictions.isNull("parent");
	    	else cr = Restrictions.eq("parent", p);
	    	@SuppressWarnings("unchecked")
	    	List<Catalog> list = session.createCriteria(Catalog.class)
	    		        								.add(Restrictions.eq("name", st.nextToken()))
	    	                                            .add(cr)
	    	                                            .list();
	    	// If any segment has no child with that name under the current catalog, the whole
	    	// lookup returns null.
	    	if (list.isEmpty()) return null;
	    	p = list.get(0);
	    }
		return p;
	}
}
