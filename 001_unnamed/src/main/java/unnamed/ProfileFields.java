/*
 * Holds nine strings, each starting empty, whose text form is only the seventh field, plus a
 * static copy that duplicates every field into a new object.
 */
package unnamed;

public final class ProfileFields {
   public String part1 = "";
   public String part2 = "";
   public String part3 = "";
   public String part4 = "";
   public String part5 = "";
   public String part6 = "";
   public String part7 = "";
   public String part8 = "";
   public String part9 = "";

   /**
    * The other eight fields never appear in the text form, so two objects that differ only in
    * those fields print the same.
    */
   public final String toString() {
      return this.part7;
   }

   /**
    * Each field goes through new String, so the copy holds string objects distinct from the
    * source's. A null source, or a null in any field, throws.
    */
   public static ProfileFields copy(ProfileFields source) {
      ProfileFields result;
      (result = new ProfileFields()).part1 = new String(source.part1);
      result.part2 = new String(source.part2);
      result.part3 = new String(source.part3);
      result.part4 = new String(source.part4);
      result.part5 = new String(source.part5);
      result.part6 = new String(source.part6);
      result.part7 = new String(source.part7);
      result.part8 = new String(source.part8);
      result.part9 = new String(source.part9);
      return result;
   }
}
