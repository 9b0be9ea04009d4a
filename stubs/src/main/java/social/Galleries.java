package social;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The social server's calls on the members' own galleries and those of groups and places (gallery_type
 * SNS), computed from the Site and changing it: Member::, Group:: and Place::getGalleryList,
 * Gallery::getImageList and ::deleteImage (a picture
 * of the member's own gallery, from the gallery named), and a picture's Image::get (shown full
 * size, it counts a view), ::addRating (a member's rating, replacing their last; the picture
 * shows the average), ::getCommentList, ::addComment and ::deleteComment (by the comment's author
 * or the picture's owner). A picture is its own item: its item_id is its image_id. Gateway hands
 * them on for the member signed in.
 */
final class Galleries {

	private Galleries() {
	}

	/** The answer to a call of the member me, or null when it is none of these calls. */
	static Map<String, Object> call(Site site, String me, String method, Map<String, Object> p) throws IOException {
		switch (method) {
		case "Member::getGalleryList":
		case "Group::getGalleryList":
		case "Place::getGalleryList": {
			// a group's or a place's galleries are kept as a member's are, under its id
			Object owner = p.get(method.substring(0, method.indexOf(':')).toLowerCase() + "_id");
			List<Map<String, Object>> galleries = new ArrayList<Map<String, Object>>();
			for (Site.Gallery g : site.memberGalleries) {
				if (g.member.equals(owner)) {
					galleries.add(Gateway.row("gallery_id", g.id, "name", g.name, "gallery_type", "SNS"));
				}
			}
			return Gateway.rows(galleries);
		}
		case "Gallery::getImageList":
			for (Site.Gallery g : site.memberGalleries) {
				if (g.id.equals(p.get("gallery_id"))) {
					return Gateway.page(p, g.photos, Gateway.number(p.get("per_page"), 6),
							f -> Gateway.row("image_id", f.id, "image_data", Gateway.picture(f.data, 48, 40)));
				}
			}
			return Gateway.entry("1004", "There is no such gallery.");
		case "Gallery::deleteImage":
		case "Image::get":
		case "Image::addRating":
		case "Image::getCommentList":
		case "Image::addComment":
		case "Image::deleteComment":
			for (Site.Gallery g : site.memberGalleries) {
				for (Site.Photo f : g.photos) {
					// a picture is deleted from the gallery named
					if (f.id.equals(p.get("image_id")) && (!method.equals("Gallery::deleteImage") || g.id.equals(p.get("gallery_id")))) {
						return picture(site, me, method, g, f, p);
					}
				}
			}
			return Gateway.entry("1004", "There is no such picture.");
		default:
			return null;
		}
	}

	/** What a member does with a picture f of the gallery g. */
	private static Map<String, Object> picture(Site site, String me, String method, Site.Gallery g, Site.Photo f,
			Map<String, Object> p) throws IOException {
		switch (method) {
		case "Image::get": {
			boolean thumb = "THUMB".equals(p.get("spec_type"));
			f.views += "FULL".equals(p.get("spec_type")) ? 1 : 0;
			return Gateway.rows("image_id", f.id, "image_data", Gateway.picture(f.data, thumb ? 48 : 0, thumb ? 40 : 0),
					"title", f.title, "view_count", Integer.toString(f.views), "comment_count",
					Integer.toString(f.comments.size()), "rating", Gateway.rating(f.ratings), "rating_count",
					Integer.toString(f.ratings.size()), "item_id", f.id, "gallery_type", "SNS");
		}
		case "Gallery::deleteImage":
			if (!g.member.equals(me)) {
				return Gateway.entry("1004", "That picture is not in your gallery.");
			}
			g.photos.remove(f);
			return Gateway.rows("image_id", f.id);
		case "Image::addRating":
			f.ratings.put(me, Gateway.number(p.get("rating"), 0));
			return Gateway.rows("rating", Gateway.rating(f.ratings), "rating_count", Integer.toString(f.ratings.size()));
		case "Image::getCommentList":
			return Gateway.comments(site, p, f.comments, false);
		case "Image::addComment": {
			String text = String.valueOf(p.get("comment")).trim();
			if (text.isEmpty()) {
				return Gateway.entry("1005", "There is nothing to post.");
			}
			Site.Comment c = new Site.Comment(site.nextId(), me, f.id, text);
			f.comments.add(0, c);
			return Gateway.rows("comment_id", c.id);
		}
		default: // Image::deleteComment
			for (Site.Comment c : f.comments) {
				if (c.id.equals(p.get("comment_id")) && (c.author.equals(me) || g.member.equals(me))) {
					f.comments.remove(c);
					return Gateway.rows("comment_id", c.id);
				}
			}
			return Gateway.entry("1004", "There is no such comment of yours.");
		}
	}
}
