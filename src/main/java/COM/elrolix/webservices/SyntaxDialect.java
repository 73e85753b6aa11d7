package COM.elrolix.webservices;

/**
 * How collections are laid out in a document. In the Default dialect a collection is a plain list;
 * in the CollectionWrapped dialect it is an object holding its items under one name, as XML turned
 * into JSON gives {@code <items><item/><item/></items>}.
 */
public enum SyntaxDialect
{
    Default,
    CollectionWrapped
}
