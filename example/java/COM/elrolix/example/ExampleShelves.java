/*
 * Serves an in-memory two-level tree: shelf names at the root, and under each shelf its books
 * keyed by title. Every callback that touches the map is synchronized on this servlet instance,
 * because one instance serves concurrent requests. The constructor seeds two shelves and one book.
 */
package COM.elrolix.example;

import COM.elrolix.utility.ds.Pather;
import COM.elrolix.web.servlet.HttpExtJSONTreeModel;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/** A tree of shelves holding books, kept in memory: GET /app/tree, /app/tree/{shelf}, /app/tree/{shelf}/{book}. */
public class ExampleShelves extends HttpExtJSONTreeModel {
	private static final long serialVersionUID = 1L;

	public static class Book {
		private String title;
		private String author;
		public String getTitle() { return title; }
		public void setTitle(String title) { this.title = title; }
		public String getAuthor() { return author; }
		public void setAuthor(String author) { this.author = author; }
	}

	/**
	 * LinkedHashMap keeps shelves and books in insertion order, which is the order in which the
	 * tiers are listed.
	 */
	private final Map<String, Map<String, Book>> shelves_ = new LinkedHashMap<String, Map<String, Book>>();

	public ExampleShelves() {
		// Tier names are given root level first: shelf, then book.
		super(new String[] { "shelf", "book" });
		shelves_.put("fiction", new LinkedHashMap<String, Book>());
		shelves_.put("travel", new LinkedHashMap<String, Book>());
		Book book = new Book();
		book.setTitle("Dune");
		book.setAuthor("Frank Herbert");
		// Books are keyed by title, so adding a book with an existing title replaces the earlier
		// one.
		shelves_.get("fiction").put(book.getTitle(), book);
	}

	@Override
	protected synchronized Collection<?> getRootTier(HttpServletRequest req) {
		return shelves_.keySet();
	}

	@Override
	protected synchronized Collection<?> getTier(HttpServletRequest req, Pather path) {
		// The path's leaf is the shelf name, so /fiction lists the fiction books, Dune among them.
		return shelves_.get(path.leaf()).values();
	}

	@Override
	protected synchronized Object getObject(HttpServletRequest req, Pather path, Object id) {
		// id is the book title, which is the key in the shelf's map.
		return shelves_.get(path.leaf()).get(id);
	}

	@Override
	protected Object createObject(HttpServletRequest req, Pather path) {
		// Not synchronized, because it only creates an empty Book and touches no shared state.
		return new Book();
	}

	@Override
	protected synchronized Object addObject(HttpServletRequest req, Pather path, Object pojo) {
		// The book is keyed by its title at the moment it is added; a later title change does not
		// move it.
		shelves_.get(path.leaf()).put(((Book) pojo).getTitle(), (Book) pojo);
		return pojo;
	}
}
