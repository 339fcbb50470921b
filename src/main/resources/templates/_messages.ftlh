<#list messages>
<ul class="errors">
<#items as message>
  <li>${message.message}</li>
</#items>
</ul>
</#list>
