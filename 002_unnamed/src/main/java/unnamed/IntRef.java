package unnamed;

/**
 * An int a method hands back beside its result, such as the line count of a wrapped text.
 */
final class IntRef
{
	public int value;

	IntRef( int value )
	{
		this.value = value;
	}
}
