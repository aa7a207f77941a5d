/*
 * Pairs a title and a detail string as a value type. equals and hashCode call methods on both
 * fields, so both must be non-null; a null title or detail makes them throw NullPointerException.
 */
package app.text;

public final class ServiceTextInfo {
    public final String title;
	public final String detail;

    public ServiceTextInfo(String title, String detail) {
		this.title = title;
		this.detail = detail;
	}

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
			if (other instanceof ServiceTextInfo) {
				ServiceTextInfo other2 = (ServiceTextInfo) other;
				if (title.equals(other2.title)) {
					if (detail.equals(other2.detail)) {
						return true;
					}
				}
			}
			return false;
		}
		return true;
	}

    @Override
    public final int hashCode() {
        // Example: title "a" (hash 97) and detail "b" (hash 98) give (97*31 + 98)*31 = 96255.
        return (this.title.hashCode() * 31 + this.detail.hashCode()) * 31;
	}

    @Override
    public final String toString() {
        return "TextoDelServicio(titulo=" + this.title + ", detalle=" + this.detail + ", pista=null)";
	}
}
